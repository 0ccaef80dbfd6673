/*
 * The constructor turns parsed EffectParams into MultiImageFilter inputs. Each resource name
 * becomes a file path under basePath, the audio name becomes sourceUri, and the shader text
 * becomes the fragment program. At draw time setUniforms adds the params array after the base
 * uniforms.
 */
package com.lemon.faceu.openglfilter.gpuimage.deform;

import android.net.Uri;
import android.opengl.GLES20;
import android.text.TextUtils;

import com.lemon.faceu.openglfilter.gpuimage.config.MultiImageFilter;
import com.lemon.faceu.openglfilter.gpuimage.effect.EffectParams;

import java.nio.FloatBuffer;

/**
 * A shader effect package (effect type 1): the package's own fragment shader over the camera
 * frame, its resource images on the extra texture units (inputImageTexture2, 3, ...), its
 * numbers in the uniform array "params" and its sound.
 */
public final class DeformFilter extends MultiImageFilter {

    /**
     * Positions and texture coordinates pass straight through, so all deforming happens in the
     * effect's own fragment shader.
     */
    static final String vertexShader =
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "varying vec2 textureCoordinate;\n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = position;\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "}";

    final EffectParams params;
    int paramsLocation;

    public DeformFilter(String basePath, EffectParams params) {
        super(basePath, vertexShader, params.shader);
        this.params = params;
        for (String resName : params.resNames) {
            addFilePath(basePath + "/" + resName);
        }
        // TextUtils.isEmpty also covers null, so a missing audio name leaves sourceUri untouched.
        if (!TextUtils.isEmpty(params.audio)) {
            this.sourceUri = Uri.parse(basePath + "/" + params.audio);
        }
        this.useLocalBitmaps = true;
    }

    @Override
    public final void initLocations() {
        super.initLocations();
        paramsLocation = GLES20.glGetUniformLocation(getProgramId(), "params");
    }

    @Override
    protected final void setUniforms(int textureId) {
        super.setUniforms(textureId);
        // This is skipped when the shader declares no "params" uniform (location -1) or the array
        // is empty. params.params must not be null here.
        if (-1 != paramsLocation && params.params.length > 0) {
            setFloatArrayUniform(paramsLocation, FloatBuffer.wrap(params.params));
        }
    }
}
