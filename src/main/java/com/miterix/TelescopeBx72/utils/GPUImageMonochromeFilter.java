/*
 * Provides a one-colour tint filter for the GPUImage pipeline: a fragment shader with two
 * uniforms, and setters that keep a Java copy of each value and pass it to the shader through the
 * GPUImageFilter helpers.
 */
package com.miterix.TelescopeBx72.utils;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Tints the picture with one colour: each pixel's luminance times filterColor, mixed with the
 * original by intensity (0 keeps the original colours, 1 is the full tint).
 */
public class GPUImageMonochromeFilter extends GPUImageFilter {

    /**
     * For example, a mid-grey pixel (0.5, 0.5, 0.5) has a luminance of 0.5, since the weights add
     * up to 1. With a green tint (0, 1, 0, 1) at intensity 1 it becomes (0, 0.5, 0); at intensity
     * 0.5 it is (0.25, 0.5, 0.25). Alpha always comes from the source pixel.
     */
    private static final String MONOCHROME_FRAGMENT_SHADER = ""
            + "precision lowp float;\n"
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform float intensity;\n"
            + "uniform vec4 filterColor;\n"
            + "const mediump vec3 luminanceWeighting = vec3(0.2125, 0.7154, 0.0721);\n"
            + "void main() {\n"
            + "    vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    float luminance = dot(textureColor.rgb, luminanceWeighting);\n"
            + "    vec3 tinted = luminance * filterColor.rgb;\n"
            + "    gl_FragColor = vec4(mix(textureColor.rgb, tinted, intensity), textureColor.a);\n"
            + "}";

    private float intensity;
    private float[] color;

    /**
     * Starts with the original colours (intensity 0) and a white tint, which is plain grey.
     */
    public GPUImageMonochromeFilter() {
        // NO_FILTER_VERTEX_SHADER passes the coordinates through unchanged, so only the fragment
        // stage differs from the base filter.
        super(NO_FILTER_VERTEX_SHADER, MONOCHROME_FRAGMENT_SHADER);
        setIntensity(0f);
        setColor(new float[]{1f, 1f, 1f, 1f});
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
        // Sent under the uniform's name in the shader. mix does not clamp, so a value outside 0..1
        // goes past the original colours or past the full tint.
        setFloat("intensity", intensity);
    }

    /**
     * rgba, each 0..1.
     */
    public void setColor(float[] color) {
        this.color = color;
        // The shader uses only rgb; the alpha is passed but has no effect.
        setFloatVec4("filterColor", color);
    }
}
