/*
 * Draws one texture as a quad at the given vertex positions, with texture coordinates multiplied
 * by a 4x4 matrix that stays identity unless a constructor copies one in. init compiles the
 * program on the current GL context and fetches locations; draw binds the target framebuffer when
 * frame is non-negative, binds the texture on unit 0, uploads the matrix and draws four strip
 * vertices, and destroy deletes the program. Every interface method is final, so subclasses can
 * change behaviour only through onAfterDraw, which draw calls last with its own arguments.
 */
package com.lm.fucamera.render;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.lm.camerabase.detect.DetectResult;
import com.lm.camerabase.gl.GlCalls;
import com.lm.camerabase.utils.GlUtils;
import com.lm.camerabase.utils.Logger;

import java.nio.FloatBuffer;

/**
 * Not final, unlike the other renderers, so onAfterDraw can be overridden.
 */
public class TransformFrameRender implements FrameRender {

    protected int program;
    public int outputWidth;
    public int outputHeight;
    protected int positionLocation;
    protected int textureLocation;
    protected int texCoordLocation;
    private long contextHandle;
    protected boolean initialized;
    private int mTarget = GLES20.GL_TEXTURE_2D;
    protected String vertexShader;
    protected String fragmentShader;
    protected int transformLocation;
    /**
     * Texture-coordinate matrix, identity by default, uploaded as textureTransform on each draw.
     */
    protected float[] transformMatrix;


    /**
     * Sets the identity first, so any constructor that copies nothing leaves texture coordinates
     * unchanged.
     */
    private TransformFrameRender(String vertex, String fragment) {
        vertexShader = vertex;
        fragmentShader = fragment;
        transformMatrix = new float[16];
        Matrix.setIdentityM(transformMatrix, 0);
    }

    /**
     * Identity transform: the texture is sampled exactly at the incoming coordinates.
     */
    public TransformFrameRender() {
        this(
                "attribute vec4 position;\n" +
                        "attribute vec4 inputTextureCoordinate;\n" +
                        "uniform mat4 textureTransform;\n " +
                        "\n" +
                        "varying vec2 textureCoordinate;\n" +
                        " \n" +
                        "void main()\n" +
                        "{\n" +
                        "    gl_Position = position;\n" +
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
     * 传入的transform矩阵用作纹理坐标的变换矩阵，长度不足16时忽略
     */
    public TransformFrameRender(float[] transform) {
        // Same shaders as the no-arg constructor; only the matrix contents can differ.
        this(
                "attribute vec4 position;\n" +
                        "attribute vec4 inputTextureCoordinate;\n" +
                        "uniform mat4 textureTransform;\n " +
                        "\n" +
                        "varying vec2 textureCoordinate;\n" +
                        " \n" +
                        "void main()\n" +
                        "{\n" +
                        "    gl_Position = position;\n" +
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
        // Null or shorter than 16 keeps the identity, so a 9-element array is ignored; longer
        // arrays give only their first 16 values, e.g. a 20-element array loses its last 4. The
        // values are copied, so later edits to the caller's array do not affect drawing.
        if (transform != null){
            if (transform.length >= 16){
                // 如果传入的matrix不满足16，则是错误的
                System.arraycopy(transform,0,transformMatrix,0,16);
            }
        }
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
        // A negative frame keeps the currently bound framebuffer as the target.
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

        // With -1 nothing is bound, so the sampler reads whatever unit 0 already holds.
        if (texture != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GlUtils.bindTexture(mTarget, texture);
            GLES20.glUniform1i(textureLocation, 0);
        }

        // Uploaded every draw; in the shown code the matrix only changes in the constructor.
        GlCalls.setUniformMatrix(transformLocation, transformMatrix);

        // Expects the buffers to hold one four-vertex strip quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(texCoordLocation);
        GlUtils.bindTexture(mTarget, 0);
        // Runs after the texture is unbound and the attributes disabled, but with the program
        // still in use and the target framebuffer still bound.
        onAfterDraw(frame, texture, vertices, textures);
    }

    /**
     * Default does nothing; it is the only method a subclass can override, and it runs only when
     * draw got past the initialized check.
     */
    protected void onAfterDraw(int frame, int texture, FloatBuffer vertices, FloatBuffer textures) {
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
        // Cleared first so later draws return before touching the deleted program.
        initialized = false;
        // After the first destroy the handle is -1, so a repeated call skips the delete.
        if (program > 0) {
            GLES20.glDeleteProgram(program);
            program = -1;
        }
        // Only logs the mismatch; the delete has already been issued on the current context.
        if (GlUtils.getContextHandle() != contextHandle) {
            Logger.e("NormalFuCamFrameRender", "destroy filter on diff context " + this);
        }
    }

    @Override
    public final void releaseNoGLESRes() {

    }
}
