/*
 * Renders the camera frame with the current sticker frame bound as a second texture on unit 3,
 * read through its own coordinate attribute. onOutputSizeChanged fills that attribute with a
 * centre crop of the sticker that matches the output's aspect ratio. setUniforms passes the crop,
 * the face count and the texture to the program, and onAfterDraw disables the extra attribute
 * again. Playback continues when no face is present. The built-in fragment shader samples only the
 * first texture, so faceCnt and inputImageTexture2 take effect only when the sticker config
 * supplies its own shaders.
 */
package com.lemon.faceu.openglfilter.gpuimage.dstickers;

import android.graphics.RectF;
import android.opengl.GLES20;

import com.lemon.faceu.openglfilter.gpuimage.util.TextureCoords;
import com.lemon.faceu.openglfilter.gpuimage.util.TextureBinder;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/*
 * 第一张纹理是画面，第二张纹理是贴纸，用 inputImageTexture2 传入。
 * 第二张纹理的坐标按贴纸与输出的宽高比居中裁剪。
 */
public final class SecondTextureStickerFilter extends DynamicSticker {

    /**
     * 第二张纹理的坐标
     */
    final FloatBuffer textureCoordBuffer
            = ByteBuffer.allocateDirect(TextureCoords.TEXTURE_NO_ROTATION.length * 4)
            .order(ByteOrder.nativeOrder()).asFloatBuffer();

    /**
     * Uniform and attribute locations; each is -1 when the program does not declare the name, and
     * GL then ignores calls made with it.
     */
    int secondTextureLocation;
    int textureCoordLocation2;
    int faceCountLocation;

    public SecondTextureStickerFilter(StickerInfo stickerInfo, String urlPrefix) {
        // The default vertex shader forwards inputTextureCoordinate2 to textureCoordinate2 for
        // shaders that sample the sticker.
        super(stickerInfo, urlPrefix, "" +
                        "attribute vec4 position;\n" +
                        "attribute vec4 inputTextureCoordinate;\n" +
                        "attribute vec4 inputTextureCoordinate2;\n" +
                        " \n" +
                        "varying vec2 textureCoordinate;\n" +
                        "varying vec2 textureCoordinate2;\n" +
                        " \n" +
                        "void main()\n" +
                        "{\n" +
                        "    gl_Position = position;\n" +
                        "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                        "    textureCoordinate2 = inputTextureCoordinate2.xy;\n" +
                        "}\n",
                "varying highp vec2 textureCoordinate;\n" +
                        " \n" +
                        "uniform sampler2D inputImageTexture;\n" +
                        " \n" +
                        "void main()\n" +
                        "{\n" +
                        "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                        "}");
    }

    @Override
    protected final boolean stopsWithoutFace() {
        return false;
    }

    @Override
    public final void initLocations() {
        super.initLocations();
        // Runs after super.initLocations so that getProgramId refers to the program already built.
        textureCoordLocation2 = GLES20.glGetAttribLocation(getProgramId(), "inputTextureCoordinate2");
        secondTextureLocation = GLES20.glGetUniformLocation(getProgramId(), "inputImageTexture2");
        faceCountLocation = GLES20.glGetUniformLocation(getProgramId(), "faceCnt");
    }

    @Override
    public final void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // A zero width or height would divide by zero in the crop below, so the old coordinates
        // are kept.
        if(width == 0 || height == 0) {
            return;
        }
        float[] texCoords;
        RectF tex;
        // Compares aspect ratios by cross-multiplying. Example: a 1000x1000 sticker on 720x1280
        // output is wider, so x = (1000 - 562) / 2 = 219 and columns 219 to 781 are used.
        if(stickerInfo.width * height > stickerInfo.height * width) {
            int x = (stickerInfo.width - stickerInfo.height * width / height) / 2;
            tex = new RectF(x, 0, stickerInfo.width - x, stickerInfo.height);
        } else {
            int y = (stickerInfo.height - stickerInfo.width * height / width) / 2;
            tex = new RectF(0, y, stickerInfo.width, stickerInfo.height - y);
        }
        // Normalises the crop to 0..1 with y flipped, in the order top-left, top-right,
        // bottom-left, bottom-right.
        texCoords = new float[] {
                tex.left / stickerInfo.width, 1 - tex.top / stickerInfo.height,
                tex.right / stickerInfo.width, 1 - tex.top / stickerInfo.height,
                tex.left / stickerInfo.width, 1 - tex.bottom / stickerInfo.height,
                tex.right / stickerInfo.width, 1 - tex.bottom / stickerInfo.height,
        };
        // clear resets position and limit before all 8 floats are written, then the buffer is
        // rewound for GL.
        textureCoordBuffer.clear();
        textureCoordBuffer.put(texCoords).position(0);
    }

    @Override
    public final void setUniforms(int texture) {
        super.setUniforms(texture);
        GLES20.glUniform1i(faceCountLocation, frameData.faceCount);
        // Rewound on each call because glVertexAttribPointer reads from the buffer's current
        // position.
        textureCoordBuffer.position(0);
        GLES20.glVertexAttribPointer(textureCoordLocation2, 2, GLES20.GL_FLOAT, false, 0,
                textureCoordBuffer);
        GLES20.glEnableVertexAttribArray(textureCoordLocation2);

        // The sticker texture is bound only when a frame is loaded.
        if(textureId != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
            TextureBinder.bindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLES20.glUniform1i(secondTextureLocation, 3);
        }
    }

    @Override
    public final void onAfterDraw(int texture) {
        super.onAfterDraw(texture);
        // Disabled here so the extra attribute does not remain enabled after this filter's draw.
        GLES20.glDisableVertexAttribArray(textureCoordLocation2);
    }
}
