/*
 * Stand-in for GPUImage's GPUImageExposureFilter: keeps the exposure (-10..10, 0 unchanged).
 */
package jp.co.cyberagent.android.gpuimage;

public class GPUImageExposureFilter extends GPUImageFilter {

    private float exposure;

    public GPUImageExposureFilter(float exposure) {
        setExposure(exposure);
    }

    public void setExposure(float exposure) {
        this.exposure = exposure;
        setFloat("exposure", exposure);
    }
}
