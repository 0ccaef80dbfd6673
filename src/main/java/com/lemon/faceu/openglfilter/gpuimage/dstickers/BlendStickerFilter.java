/*
 * Overlays a second sticker texture onto the input frame inside a rectangle in 0..1 texture space.
 * The fragment shader passes the input pixel through unless faceCnt is at least 1 and the pixel
 * lies between leftTop and rightBottom. Inside that box it rescales the position into the
 * sticker's own 0..1 range with y flipped, samples the sticker and puts it over the frame colour.
 * setUniforms derives the rectangle on each call from the relative info's layout codes, anchor
 * type, scale, anchor and offset, together with the output size. onOutputSizeChanged maps the
 * output aspect to a tag and hides the filter when framePaths lists that tag; isReusable reports
 * the hidden state.
 */
package com.lemon.faceu.openglfilter.gpuimage.dstickers;

import android.opengl.GLES20;

import com.lemon.faceu.openglfilter.gpuimage.util.TextureBinder;

public final class BlendStickerFilter extends DynamicSticker {

    /**
     * Uniform locations for the sticker rectangle corners in 0..1 texture space, fetched in
     * initLocations and written on each setUniforms call.
     */
    private int leftTopLocation;
    private int rightBottomLocation;
    private int textureLocation2;            //第二张贴纸纹理采样点

    private int faceCntLocation;             //是否检测到人脸
    /**
     * Same object that is handed to the base constructor; setUniforms may overwrite its anchorX or
     * anchorY in fill layouts, so that change persists across frames.
     */
    private StickerInfoRelative stickerInfo2;

    /**
     * True when the current output aspect tag is listed in framePaths; only isReusable reads it.
     */
    private boolean mHidden;

    public BlendStickerFilter(String dataPath, StickerInfoRelative relative) {
        super(relative, dataPath,
                "attribute vec4 position;\n" +
                        "attribute vec4 inputTextureCoordinate;\n" +
                        " \n" +
                        "varying vec2 textureCoordinate;\n" +
                        " \n" +
                        "void main()\n" +
                        "{\n" +
                        "    gl_Position = position;\n" +
                        "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                        "}",
                "precision highp float;\n" +
                        "varying highp vec2 textureCoordinate;\n" +
                        "uniform sampler2D inputImageTexture;\n" +
                        "uniform sampler2D inputImageTexture2;\n" +
                        "uniform int faceCnt;\n" +
                        "uniform int flipSticker;\n" +
                        "uniform vec2 leftTop;\n" +
                        "uniform vec2 rightBottom;\n" +
                        "\n" +
                        "vec4 blendNormal(vec4 c1, vec4 c2) {\n" +
                        "    vec4 outputColor;\n" +
                        "    outputColor.r = c1.r + c2.r * c2.a * (1.0 - c1.a);\n" +
                        "    outputColor.g = c1.g + c2.g * c2.a * (1.0 - c1.a);\n" +
                        "    outputColor.b = c1.b + c2.b * c2.a * (1.0 - c1.a);\n" +
                        "    outputColor.a = c1.a + c2.a * (1.0 - c1.a);\n" +
                        "    return outputColor;\n" +
                        "}\n" +
                        "\n" +
                        "void main() {\n" +
                        "    vec4 c2 = texture2D(inputImageTexture, textureCoordinate);\n" +
                        "    if (faceCnt < 1) {\n" +
                        "        gl_FragColor = c2;\n" +
                        "        return;\n" +
                        "    }" +
                        "    if (textureCoordinate.x <= rightBottom.x && textureCoordinate.x >= leftTop.x &&\n" +
                        "        textureCoordinate.y <= rightBottom.y && textureCoordinate.y >= leftTop.y) {\n" +
                        "        float x_coord = (textureCoordinate.x - leftTop.x) / (rightBottom.x - leftTop.x);\n" +
                        "        float y_coord = (textureCoordinate.y - leftTop.y) / (rightBottom.y - leftTop.y);\n" +
                        "        vec2 coordUse;\n" +
                        "            coordUse = vec2(x_coord, 1.0 - y_coord);\n" +
                        "        vec4 c1 = texture2D(inputImageTexture2, coordUse);\n" +
                        "        gl_FragColor = blendNormal(c1, c2);\n" +
                        "    } else {\n" +
                        "        gl_FragColor = c2;\n" +
                        "    }\n" +
                        "}");
        this.stickerInfo2 = relative;
    }

    @Override
    protected boolean stopsWithoutFace() {
        return false;
    }

    @Override
    public void initLocations() {
        // Base locations are fetched first; any of the four extra lookups returns -1 if the
        // compiled shader drops that uniform, and GL ignores uploads to -1.
        super.initLocations();
        this.textureLocation2 = GLES20.glGetUniformLocation(getProgramId(), "inputImageTexture2");
        this.faceCntLocation = GLES20.glGetUniformLocation(getProgramId(), "faceCnt");
        this.leftTopLocation = GLES20.glGetUniformLocation(getProgramId(), "leftTop");
        this.rightBottomLocation = GLES20.glGetUniformLocation(getProgramId(), "rightBottom");
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);

        // With no frame paths or a zero dimension the method returns early, and mHidden keeps its
        // previous value.
        if (stickerInfo2.framePaths == null
                || stickerInfo2.framePaths.isEmpty()
                || width == 0
                || height == 0) {
            return;
        }

        float frameRatio = width * 1.0F / height;

        String ratioStr;
        // Buckets width over height: 720x1280 gives 0.5625, which is below 0.65, so F169;
        // 1080x1080 gives 1.0 and falls through to F11; anything under 0.51 is F199.
        if (frameRatio < 0.51F) {
            ratioStr = "F199";
        } else if (frameRatio < 0.65F) {
            ratioStr = "F169";
        } else if (frameRatio < 0.875F) {
            ratioStr = "F43";
        } else {
            ratioStr = "F11";
        }

        this.mHidden = stickerInfo2.framePaths.contains(ratioStr);
    }

    @Override
    public void setUniforms(int textureId) {
        super.setUniforms(textureId);

        float scaleX;
        float scaleY;

        float offsetX;
        float offsetY;

        // Layout code 7 on either axis stretches the sticker across the whole frame on that axis.
        if (stickerInfo2.horizLayout == 7 || stickerInfo2.vertLayout == 7) {

            // Full height, with the width kept in the sticker's on-screen aspect: a 300x600
            // sticker on 720x1280 gives scaleX = 1280*300/600/720 ≈ 0.889. anchorY is forced to 0
            // in the shared info.
            if (stickerInfo2.horizLayout == 7 && stickerInfo2.vertLayout != 7) {
                scaleX = outputHeight * stickerInfo2.width * 1.0F / stickerInfo2.height / outputWidth;
                scaleY = 1.0F;

                stickerInfo2.anchorY = 0.0F;
            } else if (stickerInfo2.horizLayout == 7) {
                scaleX = 1.0F;
                scaleY = 1.0F;
            } else {
                // Only the vertical code is 7: full width, height taken from the aspect, and
                // anchorX forced to 0.
                scaleX = 1.0F;
                scaleY = outputWidth * stickerInfo2.height * 1.0F / stickerInfo2.width / outputHeight;

                stickerInfo2.anchorX = 0.0F;
            }
        } else {

            // anchorType 1 fixes the width as a fraction of the frame and derives the height from
            // the sticker aspect; for example, scale 0.5 on a 200x100 sticker gives scaleY 0.25.
            // Type 2 fixes the height instead.
            if (stickerInfo2.anchorType == 1) {
                scaleX = stickerInfo2.scale;
                scaleY = stickerInfo2.height * scaleX * 1.0F / stickerInfo2.width;
            } else if (stickerInfo2.anchorType == 2) {
                scaleY = stickerInfo2.scale;
                scaleX = scaleY * stickerInfo2.width * 1.0F / stickerInfo2.height;
            } else {
                // Any other anchorType uses the sticker's pixel size over the output size; for
                // example, 360 px on a 720 px frame gives 0.5.
                scaleX = 1.0F * stickerInfo2.width / this.outputWidth;
                scaleY = stickerInfo2.height * 1.0F / this.outputHeight;
            }
        }

        offsetX = stickerInfo2.offsetX;
        offsetY = stickerInfo2.offsetY;

        // Offsets with a magnitude under 1 are already fractions of the frame, while larger values
        // are pixels, so 36 on a 720-wide output becomes 0.05. The anchor then shifts the start
        // back by its share of the scaled size.
        float temp = Math.abs(offsetX) < 1.0F ? offsetX : (offsetX * 1.0F) / outputWidth;
        float offsetX_ = -stickerInfo2.anchorX * scaleX + temp;
        temp = Math.abs(offsetY) < 1.0F ? offsetY : (offsetY * 1.0F) / outputHeight;
        float offsetY_ = -stickerInfo2.anchorY * scaleY + temp;
        // vertLayout picks the x shift (2 adds 1.0, 3 adds 0.5, other values 0), and horizLayout
        // picks the y shift (5 adds 1.0, 6 adds 0.5, other values 0).
        float[] offset_ = new float[2];

        //根据对齐方式计算起点偏移
        if (stickerInfo2.vertLayout == 2) {
            offset_[0] = offsetX_ + 1.0F;
            if (stickerInfo2.horizLayout == 5) {
                offset_[1] = offsetY_ + 1.0F;
            } else if (stickerInfo2.horizLayout == 6) {
                offset_[1] = offsetY_ + 0.5F;
            } else {
                offset_[1] = offsetY_;
            }
        } else if (stickerInfo2.vertLayout == 3) {
            offset_[0] = offsetX_ + 0.5F;
            if (stickerInfo2.horizLayout == 5) {
                offset_[1] = offsetY_ + 1.0F;
            } else if (stickerInfo2.horizLayout == 6) {
                offset_[1] = offsetY_ + 0.5F;
            } else {
                offset_[1] = offsetY_;
            }
        } else {
            offset_[0] = offsetX_;
            if (stickerInfo2.horizLayout == 5) {
                offset_[1] = offsetY_ + 1.0F;
            } else if (stickerInfo2.horizLayout == 6) {
                offset_[1] = offsetY_ + 0.5F;
            } else {
                offset_[1] = offsetY_;
            }
        }

        // offset_ is the distance of the rectangle's far edge from 1, so the box runs from
        // 1-scale-offset to 1-offset; scaleX 0.5 with vertLayout 3 and no anchor or offset gives x
        // from 0.0 to 0.5.
        float lt_x = 1.0F - scaleX - offset_[0];
        float lt_y = 1.0F - scaleY - offset_[1];
        float[] lt = new float[2];
        lt[0] = lt_x;
        lt[1] = lt_y;

        float rb_x = 1.0F - offset_[0];
        float rb_y = 1.0F - offset_[1];
        float[] rb = new float[2];
        rb[0] = rb_x;
        rb[1] = rb_y;

        setVec2Uniform(this.leftTopLocation, lt);
        setVec2Uniform(this.rightBottomLocation, rb);

        // Reads the filter's own textureId field, not the parameter. When a texture exists it is
        // bound on unit 3 (33987 is GL_TEXTURE3, 3553 is GL_TEXTURE_2D) to match sampler value 3,
        // and faceCnt 1 enables the overlay; with -1, faceCnt 0 makes the shader pass the frame
        // through.
        if (this.textureId != -1) {
            GLES20.glActiveTexture(33987);
            TextureBinder.bindTexture(3553, this.textureId);
            GLES20.glUniform1i(this.textureLocation2, 3);
            GLES20.glUniform1i(this.faceCntLocation, 1);
        } else {
            GLES20.glUniform1i(this.faceCntLocation, 0);
        }
    }

    @Override
    public boolean isReusable() {
        // Returns false while the aspect-tag check in onOutputSizeChanged has hidden the filter.
        return !mHidden;
    }
}
