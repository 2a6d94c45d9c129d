/* SKELETON */
package com.miterix.TelescopeBx72.utils;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
public class GPUImageMonochromeFilter extends GPUImageFilter {
    public void setIntensity(float i) {}
    public void setColor(float[] c) {}
}
