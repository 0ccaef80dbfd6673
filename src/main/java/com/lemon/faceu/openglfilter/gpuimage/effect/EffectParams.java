/*
 * A plain holder filled by other code. DeformFilter reads its params, resNames, audio and shader.
 */
package com.lemon.faceu.openglfilter.gpuimage.effect;

/**
 * A shader effect's parameters ("params" file of effect type 1): shader parameters, resource
 * images, tip text and sound.
 */
public final class EffectParams {
    /**
     * Uploaded as the shader's params array; an empty array sends nothing.
     */
    public float[] params;
    public String[] resNames;
    public String tips;
    public int soundPlayMode;
    public String audio;
    public boolean disableEnvFilter;
    /** Fragment shader source, read from the effect's "glsl" file. */
    public String shader;
}
