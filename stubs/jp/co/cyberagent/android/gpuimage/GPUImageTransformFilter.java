/*
 * Stand-in for GPUImage's GPUImageTransformFilter: keeps the 4x4 transform it is given.
 */
package jp.co.cyberagent.android.gpuimage;

public class GPUImageTransformFilter extends GPUImageFilter {

    private float[] transform3D = new float[16];

    public GPUImageTransformFilter() {
        android.opengl.Matrix.setIdentityM(transform3D, 0);
    }

    public void setTransform3D(float[] transform3D) {
        this.transform3D = transform3D;
        setFloatVec4("transformMatrix", transform3D);
    }
}
