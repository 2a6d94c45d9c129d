/*
 * Stand-in for the movie writer of a GPUImage fork (the last filter of the chain, which encodes
 * the frames it sees): no encoder runs on the host, so it creates the file at the path when
 * recording starts and closes it when recording stops.
 */
package jp.co.cyberagent.android.gpuimage;

import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;

public class GPUImageMovieWriter extends GPUImageFilter {

    private FileOutputStream output;

    public void startRecording(String outputPath, int width, int height, int degree) {
        try {
            output = new FileOutputStream(outputPath);
        } catch (IOException e) {
            Log.e("GPUImageMovieWriter", "cannot record to " + outputPath, e);
        }
    }

    public void stopRecording() {
        if (output == null) {
            return;
        }
        try {
            output.close();
        } catch (IOException e) {
            Log.e("GPUImageMovieWriter", "cannot close the recording", e);
        }
        output = null;
    }
}
