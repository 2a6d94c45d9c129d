/*
 * Wraps the older android.hardware.Camera API for the camera screen. The open camera is kept in
 * one field: openCamera fills it, releaseCamera empties it, and switchCamera does both around
 * moving to the next id. Focus is set from the mode when a camera opens and again whenever the
 * mode changes. saveState and restoreState carry the id and mode across sessions, so restoreState
 * has to run before openCamera for the saved camera to open, and setGpuImageView must be called
 * before openCamera.
 */
package com.miterix.TelescopeBx72.utils;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;

import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * Opens the device's cameras and hands the open one to the GPU view. The camera in use and the
 * mode (photo or video, which decides the focus mode) are kept through UserDefaults.
 */
public class CameraLoader {

    /**
     * Read once, at construction. switchCamera wraps the id by it.
     */
    public int NumberOfCameras;

    private final Activity activity;
    private GPUImageView gpuImageView;
    private Camera camera;
    /**
     * Index passed to Camera.open. It stays 0 until restoreState or switchCamera changes it.
     */
    private int cameraId = 0;
    private boolean videoMode;

    public CameraLoader(Activity activity) {
        this.activity = activity;
        NumberOfCameras = Camera.getNumberOfCameras();
    }

    public void setGpuImageView(GPUImageView gpuImageView) {
        this.gpuImageView = gpuImageView;
    }

    /**
     * Opens the current camera and starts its preview on the GPU view. Throws when the camera
     * cannot be opened.
     */
    public void openCamera() {
        camera = Camera.open(cameraId);
        // Focus is applied right after opening, before the preview starts, using the mode that
        // restoreState may have set.
        applyFocusMode();

        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        // Surface.ROTATION_0..270 are 0..3.
        int degrees = activity.getWindowManager().getDefaultDisplay().getRotation() * 90;
        boolean front = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
        // The GPU view turns the raw frames itself, so the front camera's angle adds the display
        // rotation and its mirror image comes from flipHorizontal.
        int rotation = front ? (info.orientation + degrees) % 360 : (info.orientation - degrees + 360) % 360;
        // For example, a back camera mounted at 90° with the display turned 90° gives (90 − 90 +
        // 360) % 360 = 0. A front camera at 270° on the same display gives (270 + 90) % 360 = 0.
        // The + 360 keeps the back camera's result from going negative.
        gpuImageView.setUpCamera(camera, rotation, front, false);
    }

    /**
     * The open camera, or null.
     */
    public Camera getCamera() {
        return camera;
    }

    public void releaseCamera() {
        // A second call, or a call with no camera open, does nothing.
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * Opens the next camera, going back to the first after the last.
     */
    public void switchCamera() {
        releaseCamera();
        // With two cameras the id goes 0, 1, 0. With one camera it stays 0 and the same camera is
        // reopened.
        cameraId = (cameraId + 1) % NumberOfCameras;
        openCamera();
    }

    public void changeToPhoto() {
        videoMode = false;
        // Takes effect only while a camera is open; otherwise the mode waits for the next
        // openCamera.
        applyFocusMode();
    }

    public void changeToVideo() {
        videoMode = true;
        applyFocusMode();
    }

    public void saveState(Context context) {
        UserDefaults.putInt(context, "cameraId", cameraId);
        // The mode is stored as 1 for video and 0 for photo.
        UserDefaults.putInt(context, "cameraMode", videoMode ? 1 : 0);
    }

    public void restoreState(Context context) {
        cameraId = UserDefaults.getInt(context, "cameraId", 0);
        // Any stored value other than 1 reads as photo mode.
        videoMode = UserDefaults.getInt(context, "cameraMode", 0) == 1;
    }

    /**
     * Continuous focus for the mode where the camera has it, else plain auto focus where it has
     * that; otherwise the camera's focus mode is left alone.
     */
    private void applyFocusMode() {
        if (camera == null) {
            return;
        }
        // The parameters are read, changed and written back as a whole.
        Camera.Parameters params = camera.getParameters();
        List<String> modes = params.getSupportedFocusModes();
        String mode = videoMode ? Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO : Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
        // For example, in video mode a camera without continuous video focus but with auto focus
        // gets FOCUS_MODE_AUTO.
        if (!modes.contains(mode)) {
            mode = Camera.Parameters.FOCUS_MODE_AUTO;
            if (!modes.contains(mode)) {
                return;
            }
        }
        params.setFocusMode(mode);
        camera.setParameters(params);
    }
}
