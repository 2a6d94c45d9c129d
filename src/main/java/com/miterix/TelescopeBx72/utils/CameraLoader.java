/* SKELETON */
package com.miterix.TelescopeBx72.utils;
import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
public class CameraLoader {
    public int NumberOfCameras;
    public CameraLoader(Activity activity) { NumberOfCameras = Camera.getNumberOfCameras(); }
    public void setGpuImageView(GPUImageView view) {}
    public void openCamera() {}
    public Camera getCamera() { return null; }
    public void releaseCamera() {}
    public void switchCamera() {}
    public void changeToPhoto() {}
    public void changeToVideo() {}
    public void saveState(Context c) {}
    public void restoreState(Context c) {}
}
