/*
 * Shows one file from the shared FileManager list and lets it be removed. The index comes from the
 * gallery and is turned into a path once, in onCreate. Both the choice of view and the delete
 * action use that same path and index.
 */
package com.miterix.TelescopeBx72;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.miterix.TelescopeBx72.utils.FileManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

/**
 * Shows FileManager's file at the "pos" extra: a photo as an image, a video played. Delete removes
 * the file from disk and from the list.
 */
public class PhotoViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_view);

        FileManager fileManager = FileManager.getInstance();
        // Falls back to the first file when the extra is missing.
        int pos = getIntent().getIntExtra("pos", 0);
        String path = fileManager.getPath(pos);

        if (FileManager.isPhoto(path)) {
            ImageView imgPhoto = findViewById(R.id.imgPhoto);
            imgPhoto.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(fileManager.getUriForPosition(pos), imgPhoto);
        } else {
            VideoView videoView = findViewById(R.id.videoView);
            videoView.setVisibility(View.VISIBLE);
            // A video plays straight from its path, while a photo goes through the image loader by
            // uri.
            videoView.setVideoPath(path);
            videoView.start();
        }

        // Sets fileDeleted, so the gallery reloads when it comes back.
        findViewById(R.id.btnDelete).setOnClickListener(v -> {
            // The file is removed from disk first and then from the list. Both steps use the pos
            // and path read at creation.
            new File(path).delete();
            fileManager.deleteFile(pos);
            finish();
        });
    }
}
