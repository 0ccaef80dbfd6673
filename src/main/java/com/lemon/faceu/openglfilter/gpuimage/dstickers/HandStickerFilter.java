/*
 * Draws a sticker quad at each detected hand in the frame, after the base filter's own draw. draw
 * goes on only when the frame-data flag paired with the sticker's gestureType is set and a sticker
 * texture exists. It then loops over frameData.hands: it sizes the sticker from the hand
 * rectangle, places it by anchor, pivot and offset, converts pixels to view space and issues one
 * blended triangle strip per hand. onOutputSizeChanged supplies the projection, aspect ratio and
 * half height that this conversion reads, so it needs a nonzero-height call before hands land
 * correctly. setUniforms uploads an identity matrix, which each per-hand draw replaces.
 */
package com.lemon.faceu.openglfilter.gpuimage.dstickers;

import android.graphics.Rect;
import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public final class HandStickerFilter extends DynamicSticker {

    /**
     * setUniforms uploads this matrix so the vertex shader leaves positions unchanged outside the
     * per-hand draws.
     */
    private static final float[] IDENTITY_MATRIX = {
            1.0F, 0.0F, 0.0F, 0.0F,
            0.0F, 1.0F, 0.0F, 0.0F,
            0.0F, 0.0F, 1.0F, 0.0F,
            0.0F, 0.0F, 0.0F, 1.0F
    };

    /**
     * Same info that is passed to the base; draw reads the gesture, size, anchor, pivot and offset
     * fields from it.
     */
    private AlignedStickerInfo info;

    private float[] modelMatrix;
    /**
     * Rebuilt in onOutputSizeChanged as an orthographic box spanning x in ±aspect ratio and y in
     * ±1; the view matrix is a camera at the origin looking down -z.
     */
    private float[] mProjectionMatrix;   //投影矩阵，可理解为镜头
    private float[] viewMatrix;
    /**
     * Four xyz vertices, rewritten for each hand in the order bottom-left, bottom-right, top-left,
     * top-right, all at z = -2.
     */
    private float[] vertexCoords;
    private float[] mvpMatrix;

    private FloatBuffer vertexBuffer;
    private FloatBuffer textureBuffer;

    /**
     * These defaults hold until the first nonzero-height size change: aspect 0 and a half height
     * of 1 px.
     */
    private float aspectRatio = 0;
    private float halfHeight = 1;

    private int mvpMatrixLocation;

    public HandStickerFilter(String dataPath, AlignedStickerInfo stickerInfo) {
        super(stickerInfo, dataPath,
                "precision mediump float;" +
                "attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                "uniform mat4 mvpMatrix; \n" +
                "varying vec2 textureCoordinate;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = mvpMatrix * position;\n" +
                "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                "}",
                "precision mediump float;\n" +
                        "varying vec2 textureCoordinate;\n" +
                        "uniform sampler2D inputImageTexture;\n" +
                        "void main() {\n" +
                        "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                        "}\n");

        this.info = stickerInfo;

        this.modelMatrix = new float[16];
        this.mProjectionMatrix = new float[16];
        this.viewMatrix = new float[16];
        this.mvpMatrix = new float[16];
        this.vertexCoords = new float[12];

        Matrix.setIdentityM(this.modelMatrix, 0);
        Matrix.setIdentityM(this.viewMatrix, 0);
        Matrix.setIdentityM(this.mProjectionMatrix, 0);

        // The 48 bytes hold the 12 vertex floats, which draw fills for each hand.
        this.vertexBuffer = ByteBuffer.allocateDirect(12 << 2).order(ByteOrder.nativeOrder()).asFloatBuffer();
        ((Buffer) this.vertexBuffer).position(0);

        // Eight floats that pair t=1 with the two bottom vertices and t=0 with the top ones, so
        // the texture is sampled flipped vertically relative to the quad's y.
        this.textureBuffer = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer();
        this.textureBuffer.put(new float[]{0.0F, 1.0F, 1.0F, 1.0F, 0.0F, 0.0F, 1.0F, 0.0F});
        ((Buffer) this.textureBuffer).position(0);
    }

    @Override
    protected boolean stopsWithoutFace() {
        return false;
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        Matrix.setIdentityM(this.viewMatrix, 0);
        Matrix.setIdentityM(this.mProjectionMatrix, 0);
        float ratio = 1;
        // A zero height leaves ratio at 1 for the projection and keeps the previous aspectRatio
        // and halfHeight.
        if (height != 0) {
            ratio = width * 1.0F / height;
            this.aspectRatio = ratio;
            this.halfHeight = (float) height / 2;
        }
        // With near 1 and far 3 around a camera at the origin facing -z, quads at z = -2 stay
        // inside the clip range.
        Matrix.orthoM(this.mProjectionMatrix, 0, -ratio, ratio, -1, 1, 1, 3);
        Matrix.setLookAtM(this.viewMatrix, 0, 0, 0, 0, 0, 0, -1, 0, 1, 0);
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Read after super.onInitialized, from the same programId that the per-hand draws use.
        this.mvpMatrixLocation = GLES20.glGetUniformLocation(this.programId, "mvpMatrix");
    }

    @Override
    public void setUniforms(int textureId) {
        super.setUniforms(textureId);
        // Identity here; draw replaces it for each hand with projection × view.
        GLES20.glUniformMatrix4fv(this.mvpMatrixLocation, 1, false, IDENTITY_MATRIX, 0);
    }

    @Override
    public void draw(int textureId, FloatBuffer vertexBuffer, FloatBuffer textureBuffer) {
        super.draw(textureId, vertexBuffer, textureBuffer);

        // Draws only when the frame flag paired with gestureType (10 through 15) is set and this
        // filter's textureId is not -1; any other gestureType never draws.
        if (!(((info.gestureType == 10 && this.frameData.isExtraFlag1000())
                || (info.gestureType == 14 && this.frameData.isExtraFlag20000())
                || (info.gestureType == 13 && this.frameData.isExtraFlag8000())
                || (info.gestureType == 15 && this.frameData.isExtraFlag40000())
                || (info.gestureType == 11 && this.frameData.isExtraFlag0800())
                || (info.gestureType == 12 && this.frameData.isExtraFlag4000())) && this.textureId != -1)) {
            return;
        }

        int handIdx = 0;
        while (handIdx < this.frameData.handCount) {
            Rect rect = this.frameData.hands[handIdx].mRect;

            int rectWidth = Math.abs(rect.right - rect.left);    //外接矩形宽
            int rectHeight = Math.abs(rect.top - rect.bottom);   //外接矩形高

            // scaleWidth is the hand width in pixels at which the sticker keeps its native width:
            // a 200 px wide hand with scaleWidth 100 and a 150x100 sticker gives a 300x200
            // sticker.
            float stickerWidth = (((float) rectWidth) / info.scaleWidth) * info.width;   //贴纸宽度
            float stickerHeight = ((info.height * 1.0F) * stickerWidth) / info.width;    //贴纸高度

            //贴纸placement偏移 + 对齐点偏移
            float offsetX = info.offsetX * rectWidth + (0.5F - info.pivotX) * stickerWidth;     //x偏移
            // Offsets are fractions of the hand rect. The pivot term moves the quad centre, so
            // pivot 0 puts the sticker's left or top edge on the anchor and 0.5 centres it.
            float offsetY = info.offsetY * rectHeight +
                    (0.5F - info.pivotY) * stickerHeight;      //y偏移

            // Missing or unknown anchor strings, null included, fall back to the rect midpoint.
            float anchorX = "left".equals(info.horizontalAnchor) ? rect.left : "right".equals(info.horizontalAnchor) ? rect.right : (rect.left + rect.right) / 2.0F;
            float anchorY = ("top".equals(info.verticalAnchor) ? rect.top : "bottom".equals(info.verticalAnchor) ? rect.bottom : (rect.top + rect.bottom) / 2.0F) + offsetY;

            anchorX += offsetX;

            // Dividing pixels by half the height gives view units: on 720x1280, halfHeight is 640
            // and the aspect is 0.5625, so x 360 becomes 0 and y 0 becomes +1 (the top). Rect
            // coordinates are therefore treated as output pixels with y growing downward.
            float frustumRectWidth = stickerWidth / halfHeight;
            float frustumRectHeight = stickerHeight / halfHeight;
            float frustumX = anchorX / halfHeight;
            float frustumY = anchorY / halfHeight;
            float vertexX = (frustumX - this.aspectRatio) * 1.0F;
            float vertexY = (1.0F - frustumY) * 1.0F;
            // The quad is centred on the converted anchor and extends half its view size in each
            // direction.
            this.vertexCoords[0] = this.vertexCoords[6] = vertexX - ((frustumRectWidth * 1.0F) / 2.0F);
            this.vertexCoords[3] = this.vertexCoords[9] = vertexX + ((frustumRectWidth * 1.0F) / 2.0F);
            this.vertexCoords[1] = this.vertexCoords[4] = vertexY - ((frustumRectHeight * 1.0F) / 2.0F);
            this.vertexCoords[7] = this.vertexCoords[10] = vertexY + ((frustumRectHeight * 1.0F) / 2.0F);
            this.vertexCoords[2] = this.vertexCoords[5] = this.vertexCoords[8] = this.vertexCoords[11] = -2.0F;
            ((Buffer) this.vertexBuffer).clear();
            this.vertexBuffer.put(this.vertexCoords);
            ((Buffer) this.vertexBuffer).position(0);

            // No model transform is applied; the matrix is projection × view only.
            Matrix.setIdentityM(this.mvpMatrix, 0);
            Matrix.multiplyMM(this.mvpMatrix, 0, this.mProjectionMatrix, 0, this.viewMatrix, 0);

            GLES20.glEnable(GLES20.GL_BLEND);
            // GL_ONE with GL_ONE_MINUS_SRC_ALPHA composites the sticker as premultiplied alpha.
            GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);    //绘制透明贴纸

            GLES20.glUseProgram(this.programId);
            GLES20.glEnableVertexAttribArray(this.positionLocation);
            GLES20.glEnableVertexAttribArray(this.texCoordLocation);
            GLES20.glVertexAttribPointer(this.positionLocation, 3, GLES20.GL_FLOAT, false, 0, this.vertexBuffer);
            GLES20.glVertexAttribPointer(this.texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, this.textureBuffer);
            GLES20.glUniformMatrix4fv(this.mvpMatrixLocation, 1, false, this.mvpMatrix, 0);
            // The sticker is sampled from unit 0 using this filter's own textureId field, not the
            // textureId parameter.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(getTarget(), this.textureId);
            GLES20.glUniform1i(this.inputTextureLocation, 0);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            // State is reset after each hand, so the next iteration and later filters start with
            // blending off and no program or texture bound.
            GLES20.glDisableVertexAttribArray(this.positionLocation);
            GLES20.glDisableVertexAttribArray(this.texCoordLocation);
            GLES20.glBindTexture(getTarget(), 0);
            GLES20.glUseProgram(0);
            GLES20.glDisable(GLES20.GL_BLEND);
            handIdx++;
        }
    }
}
