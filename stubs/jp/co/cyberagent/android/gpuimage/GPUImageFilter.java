/*
 * Stand-in for GPUImage's GPUImageFilter (a GL renderer, which does not run on the host): keeps
 * the shaders and the uniform values a filter is given, and draws nothing.
 */
package jp.co.cyberagent.android.gpuimage;

import java.util.HashMap;
import java.util.Map;

public class GPUImageFilter {

    public static final String NO_FILTER_VERTEX_SHADER = ""
            + "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main() {\n"
            + "    gl_Position = position;\n"
            + "    textureCoordinate = inputTextureCoordinate.xy;\n"
            + "}";
    public static final String NO_FILTER_FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"
            + "}";

    private final String vertexShader;
    private final String fragmentShader;
    private final Map<String, Object> uniforms = new HashMap<>();

    public GPUImageFilter() {
        this(NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
    }

    public GPUImageFilter(String vertexShader, String fragmentShader) {
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
    }

    /**
     * Stores the value under the uniform's name, while GPUImage takes a GL location and queues the
     * glUniform call for the next draw.
     */
    protected void setFloat(String uniform, float value) {
        uniforms.put(uniform, value);
    }

    protected void setFloatVec4(String uniform, float[] value) {
        uniforms.put(uniform, value.clone());
    }
}
