/*
 * Stand-in for GPUImage's GPUImageSaturationFilter: keeps the saturation (0..2, 1 unchanged).
 */
package jp.co.cyberagent.android.gpuimage;

public class GPUImageSaturationFilter extends GPUImageFilter {

    private float saturation;

    public GPUImageSaturationFilter(float saturation) {
        setSaturation(saturation);
    }

    public void setSaturation(float saturation) {
        this.saturation = saturation;
        setFloat("saturation", saturation);
    }
}
