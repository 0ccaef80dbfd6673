/*
 * Blends three textures at each pixel: the camera frame, the current sticker frame as background,
 * and a luminance mask uploaded every frame. setUniforms first decides whether the mask is usable
 * and uploads it into the base class's second image slot. It then lets the base class bind its
 * textures and finally binds the sticker to unit 3.
 */
package com.lemon.faceu.openglfilter.gpuimage.bgmask;

import android.opengl.GLES20;

import com.lemon.faceu.openglfilter.gpuimage.dstickers.DynamicSticker;
import com.lemon.faceu.openglfilter.gpuimage.segment.SegmentStickerInfo;
import com.lemon.faceu.openglfilter.gpuimage.util.TextureBinder;
import com.lm.camerabase.detect.ImageFrame;

import java.nio.ByteBuffer;

/**
 * Draws a background sticker (type "B") behind the person: the sticker's frames cover the whole
 * picture and show where the background segmentation mask of the frame (DetectResult.actionInfo,
 * one byte a pixel, 255 for the person) is low; without a mask, where the picture is not opaque.
 * Its group copies the input into a framebuffer first (FilterGroup.useFramebuffer). It keeps
 * playing without a face.
 */
public final class BgMaskFilter extends DynamicSticker {
    /**
     * hasMask is exactly 0 or 1, so mix picks either the frame's alpha or the mask value. A mask
     * byte of 255 reads as 1.0 and shows only the frame, 0 shows only the background, and 128
     * shows about half of each.
     */
    static final String FRAGMENT_SHADER =
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D inputImageTexture2;\n" +
            "uniform sampler2D inputImageTexture3;\n" +
            "uniform lowp float hasMask;\n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 frame = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    lowp vec4 background = texture2D(inputImageTexture2, textureCoordinate);\n" +
            "    lowp float person = mix(frame.a, texture2D(inputImageTexture3, textureCoordinate).r, hasMask);\n" +
            "    gl_FragColor = mix(background, frame, person);\n" +
            "}";

    private int backgroundLocation;
    private int hasMaskLocation;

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
        hasMaskLocation = GLES20.glGetUniformLocation(getProgramId(), "hasMask");
    }

    @Override
    protected void setUniforms(int texture) {
        // The mask goes in the second image slot (inputImageTexture3), which the base class binds
        // and deletes with the filter.
        ImageFrame mask = frameData.actionInfo;
        // The mask is used only when its buffer holds at least width*height bytes. A 4x2 mask
        // needs 8 bytes, so a 7-byte buffer falls back to the frame's alpha rather than uploading
        // too little data.
        boolean hasMask = mask != null && mask.data != null && mask.width > 0 && mask.height > 0
                && mask.data.length >= mask.width * mask.height;
        if (hasMask) {
            // Storing the returned id back means the next frame uploads into the same texture
            // instead of generating a new one.
            textureIds[1] = loadMask(mask, textureIds[1]);
        }
        // The base class runs after the upload, so it binds this frame's mask.
        super.setUniforms(texture);
        GLES20.glUniform1f(hasMaskLocation, hasMask ? 1f : 0f);
        // When textureId is -1, no background is bound for this draw.
        if (textureId != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
            // The sampler uniform takes the unit number 3, not the texture id.
            TextureBinder.bindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLES20.glUniform1i(backgroundLocation, 3);
        }
    }

    /**
     * When textureId is not -1 it is reused, and only its contents and size change. Only a -1 id
     * makes a new texture.
     */
    private static int loadMask(ImageFrame mask, int textureId) {
        int[] ids = {textureId};
        if (textureId == -1) {
            GLES20.glGenTextures(1, ids, 0);
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ids[0]);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // Alignment 1 is needed because one-byte rows of odd width, such as 5 bytes, don't start
        // on the default 4-byte boundary. Without it the rows would shear.
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        // GL_LUMINANCE copies each byte into r, g and b, which is why the shader reads .r.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, mask.width, mask.height, 0,
                GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(mask.data));
        return ids[0];
    }
}
