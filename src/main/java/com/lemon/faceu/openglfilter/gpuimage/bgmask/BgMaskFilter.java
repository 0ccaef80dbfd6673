package com.lemon.faceu.openglfilter.gpuimage.bgmask;

import android.opengl.GLES20;

import com.lemon.faceu.openglfilter.gpuimage.dstickers.DynamicSticker;
import com.lemon.faceu.openglfilter.gpuimage.segment.SegmentStickerInfo;
import com.lemon.faceu.openglfilter.gpuimage.util.TextureBinder;

/**
 * Draws a background sticker (type "B") behind the picture: the sticker's frames cover the whole
 * picture and show where the picture is not opaque. Its group copies the input into a framebuffer
 * first (FilterGroup.useFramebuffer). It keeps playing without a face.
 */
public final class BgMaskFilter extends DynamicSticker {
    static final String FRAGMENT_SHADER =
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D inputImageTexture2;\n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 frame = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    lowp vec4 background = texture2D(inputImageTexture2, textureCoordinate);\n" +
            "    gl_FragColor = mix(background, frame, frame.a);\n" +
            "}";

    private int backgroundLocation;

    public BgMaskFilter(String urlPrefix, SegmentStickerInfo info) {
        super(info, urlPrefix, null, FRAGMENT_SHADER);
    }

    @Override
    protected boolean stopsWithoutFace() {
        return false;
    }

    @Override
    public void initLocations() {
        super.initLocations();
        backgroundLocation = GLES20.glGetUniformLocation(getProgramId(), "inputImageTexture2");
    }

    @Override
    protected void setUniforms(int texture) {
        super.setUniforms(texture);
        if (textureId != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
            TextureBinder.bindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLES20.glUniform1i(backgroundLocation, 3);
        }
    }
}
