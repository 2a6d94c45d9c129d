/*
 * Stand-in for GPUImage's GPUImageView (a GL surface that shows the camera's frames through a
 * filter chain; GL does not run on the host). The camera's preview is started on it, the filter
 * chain is kept, and saveToPictures writes a real JPEG of the view's size, turned by the given
 * degree, calling back on the main thread with the file.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class GPUImageView extends View {

    public interface OnPictureSavedListener {
        void onPictureSaved(File file);
    }

    private GPUImageFilter filter;

    public GPUImageView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
    }

    /**
     * Shows the camera's preview, turned by degrees and mirrored as asked.
     */
    public void setUpCamera(Camera camera, int degrees, boolean flipHorizontal, boolean flipVertical) {
        // The flip flags are ignored and the turn only reaches setDisplayOrientation, while
        // GPUImage applies both to the frames it renders.
        camera.setDisplayOrientation(degrees);
        camera.startPreview();
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
        invalidate();
    }

    /** Nothing to stop: no GL thread runs here. */
    public void onPause() {
    }

    public void saveToPictures(String folderName, String fileName, int degree, OnPictureSavedListener listener) {
        // Captures what this plain View draws (its black background), not a filtered camera frame;
        // Math.max keeps the bitmap at least 1x1 before layout.
        Bitmap frame = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
        draw(new Canvas(frame));
        Matrix rotation = new Matrix();
        rotation.postRotate(degree);
        Bitmap picture = Bitmap.createBitmap(frame, 0, 0, frame.getWidth(), frame.getHeight(), rotation, true);

        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), folderName);
        folder.mkdirs();
        File file = new File(folder, fileName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Log.e("GPUImageView", "cannot save " + file, e);
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onPictureSaved(file));
    }
}
