/*
 * Draws one texture as a quad whose vertices pass through a position matrix and whose texture
 * coordinates pass through a texture matrix, both starting as identity. updateFrameTransform
 * rebuilds the position matrix from a normalized rectangle so the quad lands inside that region,
 * and draw uploads both matrices each call, so changes show on the next draw. init must run on a
 * current GL context before draw does anything; destroy deletes the program and clears the
 * initialized flag. draw neither clears nor sets a viewport, so it paints over whatever the bound
 * framebuffer already holds.
 */
package com.lm.fucamera.render;

import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.lm.camerabase.detect.DetectResult;
import com.lm.camerabase.gl.GlCalls;
import com.lm.camerabase.utils.GlUtils;
import com.lm.camerabase.utils.Logger;

import java.nio.FloatBuffer;

/**
 * 照片框绘制器
 */
public final class PhotoFrameRender implements FrameRender {

    protected int program;
    public int outputWidth;
    public int outputHeight;
    protected int positionLocation;
    protected int textureLocation;
    protected int texCoordLocation;
    private long contextHandle;
    protected boolean initialized;
    protected String vertexShader;
    protected String fragmentShader;
    // 操作纹理显示效果的矩阵（包括缩放，摇移，旋转）
    protected int transformLocation;
    /**
     * Starts as identity; draw uploads it as textureTransform on every call.
     */
    protected float[] transformMatrix;
    // 操作位置的矩阵，可以调整纹理最终显示的位置
    protected int positionTransformLocation;
    /**
     * Starts as identity, so until updateFrameTransform runs the quad keeps its incoming
     * positions.
     */
    protected float[] positionTransformMatrix;
    // 相框区域，当前未使用
    private RectF frameRect = null;

    /**
     * Texture target used for both binding and unbinding in draw.
     */
    private int mTarget = GLES20.GL_TEXTURE_2D;


    /**
     * Sets both matrices to identity before any GL work; GL setup waits for init.
     */
    private PhotoFrameRender(String vertex, String fragment) {
        vertexShader = vertex;
        fragmentShader = fragment;
        transformMatrix = new float[16];
        positionTransformMatrix = new float[16];
        Matrix.setIdentityM(transformMatrix, 0);
        Matrix.setIdentityM(positionTransformMatrix, 0);
    }

    public PhotoFrameRender() {
        this(
                "attribute vec4 position;\n" +
                        "attribute vec4 inputTextureCoordinate;\n" +
                        "uniform mat4 textureTransform;\n" +
                        "uniform mat4 positionTransform;\n " +
                        "\n" +
                        "varying vec2 textureCoordinate;\n" +
                        " \n" +
                        "void main()\n" +
                        "{\n" +
                        "    gl_Position = positionTransform * position;\n" +
                        "    textureCoordinate = (textureTransform * inputTextureCoordinate).xy;\n" +
                        "}",
                "varying highp vec2 textureCoordinate;\n" +
                        " \n" +
                        "uniform sampler2D inputImageTexture;\n" +
                        " \n" +
                        "void main()\n" +
                        "{\n" +
                        "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                        "}");
    }

    /**
     * 根据相框区域（归一化坐标）更新位置变换矩阵
     */
    public final void updateFrameTransform(RectF frameRect) {
        // 把归一化区域映射到裁剪坐标：平移到区域中心，再按区域大小缩放
        float dx = frameRect.left * 2 + frameRect.width() - 1;
        // frameRect must not be null. With top-left origin and y flipped for clip space: left 0,
        // top 0, right 0.5, bottom 0.5 gives width and height 0.5, dx = -0.5, dy = 0.5, placing a
        // -1..1 quad in the upper-left quarter; a centred half-size rect gives dx = dy = 0.
        float dy = 1- frameRect.height() - frameRect.top*2;
        // Resets first so repeated calls replace the previous placement instead of compounding it.
        Matrix.setIdentityM(positionTransformMatrix, 0);
        Matrix.translateM(positionTransformMatrix, 0, dx, dy, 0);
        // Scaling after the translate in the product means vertices are scaled about the origin
        // first and then moved to the region centre.
        Matrix.scaleM(positionTransformMatrix, 0, frameRect.width(), frameRect.height(), 1f);
    }

    @Override
    public final void bindInput(DetectResult inputBuffer, int width, int height) {

    }

    @Override
    public final void onTextureChanged(int texture) {

    }

    @Override
    public final void init() {
        // Records the context for the mismatch check in destroy.
        contextHandle = GlUtils.getContextHandle();
        program = GlUtils.loadProgram(vertexShader, fragmentShader);
        positionLocation = GLES20.glGetAttribLocation(program, "position");
        textureLocation = GLES20.glGetUniformLocation(program, "inputImageTexture");
        texCoordLocation = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");
        transformLocation = GLES20.glGetUniformLocation(program, "textureTransform");
        positionTransformLocation = GLES20.glGetUniformLocation(program, "positionTransform");
        initialized = true;
    }

    @Override
    public final void onOutputSizeChanged(int width, int height) {
        this.outputWidth = width;
        this.outputHeight = height;
    }

    @Override
    public final void draw(int frame, int texture, FloatBuffer vertices, FloatBuffer textures) {
        if (!initialized) {
            return;
        }
        // A negative frame keeps the currently bound framebuffer.
        if (frame >= 0) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frame);
        }
        GLES20.glUseProgram(program);
        // Rewinds each buffer so attribute data is read from the first vertex.
        vertices.position(0);
        GlCalls.setVertexAttribBuffer(positionLocation, vertices);
        GLES20.glEnableVertexAttribArray(positionLocation);
        textures.position(0);
        GlCalls.setVertexAttribBuffer(texCoordLocation, textures);
        GLES20.glEnableVertexAttribArray(texCoordLocation);

        // With -1 no texture is bound here, so the sampler reads whatever unit 0 already holds.
        if (texture != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GlUtils.bindTexture(mTarget, texture);
            GLES20.glUniform1i(textureLocation, 0);
        }

        // Both matrices are sent every draw, so updates made between draws are always picked up.
        GlCalls.setUniformMatrix(positionTransformLocation, positionTransformMatrix);
        GlCalls.setUniformMatrix(transformLocation, transformMatrix);

        // Expects the buffers to hold exactly one four-vertex strip quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(texCoordLocation);
        // Leaves the target unbound on unit 0 after drawing.
        GlUtils.bindTexture(mTarget, 0);
    }


    @Override
    public final void onSceneUpdated(String sceneName) {

    }

    @Override
    public final void pause() {

    }

    @Override
    public final void resume() {

    }

    @Override
    public final void destroy() {
        // Cleared first so later draws return without using the deleted program.
        initialized = false;
        // The program > 0 check makes a repeated destroy skip the delete, since the handle is then
        // -1.
        if (program > 0) {
            GLES20.glDeleteProgram(program);
            program = -1;
        }
        // Only logs; the program was deleted on whichever context is current.
        if (GlUtils.getContextHandle() != contextHandle) {
            Logger.e("PhotoFrameRender", "destroy filter on diff context " + this);
        }
    }

    @Override
    public final void releaseNoGLESRes() {

    }
}
