/*
 * Chooses at each pixel between two blends of the camera frame and the current sticker frame. The
 * choice is one int uniform taken from the info at construction. setUniforms sends that flag and
 * binds the sticker to unit 3 after the base class has set its own uniforms.
 */
package com.lemon.faceu.openglfilter.gpuimage.dstickers;

import android.opengl.GLES20;

import com.lemon.faceu.openglfilter.gpuimage.util.TextureBinder;

/**
 * A full-frame sticker of type "V": its frames cover the whole picture. With the info's flag
 * (showTop) set the sticker is drawn over the picture by its alpha; otherwise it shows only
 * behind the picture's transparent parts. It keeps playing without a face.
 */
public final class FlaggedStickerFilter extends DynamicSticker {
    static final String VERTEX_SHADER =
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "varying vec2 textureCoordinate;\n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = position;\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "}";
    /**
     * With showTop 1, a sticker alpha of 0.25 keeps 75% of the frame. With 0 the frame's alpha
     * decides, so an opaque frame hides the sticker completely.
     */
    static final String FRAGMENT_SHADER =
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D inputImageTexture2;\n" +
            "uniform int showTop;\n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 frame = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    lowp vec4 sticker = texture2D(inputImageTexture2, textureCoordinate);\n" +
            "    gl_FragColor = showTop == 1 ? mix(frame, sticker, sticker.a) : mix(sticker, frame, frame.a);\n" +
            "}";

    private final boolean showTop;
    private int stickerLocation;
    private int showTopLocation;

    public FlaggedStickerFilter(String urlPrefix, FlaggedStickerInfo info) {
        super(info, urlPrefix, VERTEX_SHADER, FRAGMENT_SHADER);
        // The flag comes from info.mirrored and is fixed for the filter's life.
        this.showTop = info.mirrored;
    }

    @Override
    protected boolean stopsWithoutFace() {
        return false;
    }

    @Override
    public void initLocations() {
        super.initLocations();
        stickerLocation = GLES20.glGetUniformLocation(getProgramId(), "inputImageTexture2");
        showTopLocation = GLES20.glGetUniformLocation(getProgramId(), "showTop");
    }

    @Override
    protected void setUniforms(int texture) {
        super.setUniforms(texture);
        // An int uniform has to be set with glUniform1i; the shader compares it with 1.
        GLES20.glUniform1i(showTopLocation, showTop ? 1 : 0);
        // With textureId -1, the sticker sampler is not bound on this draw.
        if (textureId != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
            TextureBinder.bindTexture(GLES20.GL_TEXTURE_2D, textureId);
            // The sampler is given the unit number 3, not the texture id.
            GLES20.glUniform1i(stickerLocation, 3);
        }
    }
}
