/*
 * Shows every file that FileManager holds as a grid of thumbnails you can tap, and keeps the grid
 * in step with deletions made in the viewer. The adapter reads the count, paths and uris straight
 * from the FileManager singleton on every bind, so it keeps no list of its own. A change to the
 * list is only noticed in onResume, through the fileDeleted flag. A tap passes the adapter
 * position as the "pos" extra, which PhotoViewActivity reads back as an index into the same list.
 */
package com.miterix.TelescopeBx72;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miterix.TelescopeBx72.utils.FileManager;
import com.miterix.TelescopeBx72.utils.GridSpacingItemDecoration;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * A three-column grid of FileManager's files in its order, newest first. A tap opens the file in
 * PhotoViewActivity.
 */
public class GalleryActivity extends AppCompatActivity {

    private static final int COLUMNS = 3;

    /**
     * Kept as a field so that onResume can tell the grid its data changed.
     */
    private RecyclerView.Adapter<ItemHolder> adapter;
    private TextView txtEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        txtEmpty = findViewById(R.id.txtEmpty);

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(this, COLUMNS));
        // 4dp between thumbnails and at the edges.
        int spacing = (int) (4 * getResources().getDisplayMetrics().density);
        // On a screen of density 2.0 the spacing above comes to 4 × 2.0 = 8 pixels, and the cast
        // drops any fraction (density 1.5 gives 6).
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(COLUMNS, spacing, true));
        adapter = new GalleryAdapter();
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // PhotoViewActivity removed a file: the positions changed.
        FileManager fileManager = FileManager.getInstance();
        // The flag is cleared before the refresh, so a later resume with no deletion does not
        // rebuild the whole grid again. notifyDataSetChanged is used because the removed position
        // is not known here.
        if (fileManager.fileDeleted) {
            fileManager.fileDeleted = false;
            adapter.notifyDataSetChanged();
        }
        // Checked on every resume, so the empty message appears as soon as the last file is
        // deleted in the viewer.
        txtEmpty.setVisibility(fileManager.getFilesCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Back at the camera, MainActivity may show an interstitial.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(NVApplication.SHOW_AD));
        // The broadcast is sent before super, which finishes the activity.
        super.onBackPressed();
    }

    /**
     * Holds the thumbnail and the video label of one cell, looked up once per inflated view rather
     * than on every bind.
     */
    static class ItemHolder extends RecyclerView.ViewHolder {
        final ImageView imgThumb;
        final View txtVideo;

        ItemHolder(View itemView) {
            super(itemView);
            imgThumb = itemView.findViewById(R.id.imgThumb);
            txtVideo = itemView.findViewById(R.id.txtVideo);
        }
    }

    private class GalleryAdapter extends RecyclerView.Adapter<ItemHolder> {

        @NonNull
        @Override
        public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ItemHolder holder = new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gallery, parent, false));
            // The listener is set once per holder and reads the position at click time, so a
            // recycled holder opens the file it shows now, not the one it was created for.
            holder.itemView.setOnClickListener(v -> {
                Intent i = new Intent(GalleryActivity.this, PhotoViewActivity.class);
                i.putExtra("pos", holder.getAdapterPosition());
                startActivity(i);
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
            FileManager fileManager = FileManager.getInstance();
            // Whether the file is a photo or a video is decided from its path alone, again on each
            // bind.
            boolean photo = FileManager.isPhoto(fileManager.getPath(position));
            // A null uri clears the recycled view and cancels its pending load: videos get no
            // thumbnail, only the label.
            ImageLoader.getInstance().displayImage(photo ? fileManager.getUriForPosition(position) : null, holder.imgThumb);
            holder.txtVideo.setVisibility(photo ? View.GONE : View.VISIBLE);
        }

        @Override
        public int getItemCount() {
            // Read live, so the count always matches the list that onBindViewHolder indexes.
            return FileManager.getInstance().getFilesCount();
        }
    }
}
