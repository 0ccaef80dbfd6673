/*
 * Cross-fades two textures fixed at construction, drawing them as one quad whose fragments are
 * mix(src, dst, factor). Shader sources are kept until init, which must run with a GL context
 * current; it compiles the program, looks up attribute and uniform locations and records the
 * context. draw then clears the target, sets the viewport from the stored output size, binds src
 * to unit 0 and dst to unit 1, uploads factor and draws four strip vertices. Before init, or after
 * destroy, draw returns at once.
 */
package com.lm.fucamera.render;

import android.opengl.GLES20;

import com.lm.camerabase.detect.DetectResult;
import com.lm.camerabase.gl.GlCalls;
import com.lm.camerabase.utils.GlUtils;
import com.lm.camerabase.utils.Logger;

import java.nio.FloatBuffer;

public final class GradientMixRender implements FrameRender {

    /**
     * Program handle from init; destroy sets it to -1 so a second destroy skips the delete.
     */
    protected int program;
    public int outputWidth;
    public int outputHeight;
    protected int positionLocation;
    protected int texCoordLocation;
    protected int srcTextureLocation;
    protected int dstTextureLocation;
    protected int factorLocation;
    /**
     * GL context current during init, compared in destroy only to log a context mismatch.
     */
    private long contextHandle;
    /**
     * Blend weight read by draw: mix gives src*(1-factor)+dst*factor, so 0.25 yields 75% src plus
     * 25% dst, 0 shows only src and 1 only dst.
     */
    protected float factor = 0.0f;
    /**
     * Gates draw; set by init, cleared by destroy.
     */
    protected boolean initialized;
    protected String vertexShader;
    protected String fragmentShader;
    /**
     * -1 means draw skips binding this texture's unit.
     */
    private int srcTexture = -1;
    private int dstTexture = -1;

    /**
     * Only stores the sources; all GL work waits for init because it needs a current context.
     */
    private GradientMixRender(String vertexShader, String fragmentShader) {
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
    }

    /**
     * The two texture ids stay fixed for the object's life; draw ignores its texture argument and
     * samples these instead.
     */
    public GradientMixRender(int textureId1, int textureId2) {
        this(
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
                "precision mediump float;\n" +
                        "varying highp vec2 textureCoordinate;\n" +
                        " \n" +
                        "uniform sampler2D srcTexture;\n" +
                        "uniform sampler2D dstTexture;\n" +
                        "uniform highp float factor; \n" +
                        "void main()\n" +
                        "{\n" +
                        "     vec4 srcColor = texture2D(srcTexture, textureCoordinate);\n" +
                        "     vec4 dstColor = texture2D(dstTexture, textureCoordinate);\n" +
                        "     gl_FragColor = mix(srcColor, dstColor, factor);\n" +
                        "}");
        srcTexture = textureId1;
        dstTexture = textureId2;
    }

    @Override
    public final void bindInput(DetectResult inputBuffer, int width, int height) {

    }

    /**
     * No-op: the textures come only from the constructor.
     */
    @Override
    public final void onTextureChanged(int texture) {

    }

    @Override
    public final void init() {
        contextHandle = GlUtils.getContextHandle();
        // Compiles and links on the current context; the locations below are only valid for this
        // program.
        program = GlUtils.loadProgram(vertexShader, fragmentShader);
        positionLocation = GLES20.glGetAttribLocation(program, "position");
        texCoordLocation = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");
        srcTextureLocation = GLES20.glGetUniformLocation(program, "srcTexture");
        dstTextureLocation = GLES20.glGetUniformLocation(program, "dstTexture");
        factorLocation = GLES20.glGetUniformLocation(program, "factor");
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
        // A negative frame leaves whatever framebuffer is already bound as the target.
        if (frame >= 0) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frame);
        }
        GLES20.glUseProgram(program);
        // Clears to transparent black so pixels the quad does not cover end up with zero alpha.
        GLES20.glClearColor(0f, 0f, 0f, 0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // Output size starts at 0, so onOutputSizeChanged must run before the first visible draw.
        GLES20.glViewport(0, 0, outputWidth, outputHeight);
        // Rewinds each buffer so the attribute data is read from its first vertex, whatever
        // position earlier use left.
        vertices.position(0);
        GlCalls.setVertexAttribBuffer(positionLocation, vertices);
        GLES20.glEnableVertexAttribArray(positionLocation);
        textures.position(0);
        GlCalls.setVertexAttribBuffer(texCoordLocation, textures);
        GLES20.glEnableVertexAttribArray(texCoordLocation);

        // src uses unit 0 and dst unit 1; each sampler uniform is set to the matching unit index
        // so the shader reads the right texture.
        if (srcTexture != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GlUtils.bindTexture(GLES20.GL_TEXTURE_2D, srcTexture);
            GLES20.glUniform1i(srcTextureLocation, 0);
        }
        if (dstTexture != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0+1);
            GlUtils.bindTexture(GLES20.GL_TEXTURE_2D, dstTexture);
            GLES20.glUniform1i(dstTextureLocation, 1);
        }

        // Uploaded on every draw, so a setFactor call takes effect on the next draw.
        GLES20.glUniform1f(factorLocation, factor);

        // Four vertices as a triangle strip: the buffers must describe one quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(texCoordLocation);
        // Blocks until the GPU has finished every queued command.
        GLES20.glFinish();

        // Unbinds on the unit active last, which is unit 1 whenever dstTexture was bound.
        GlUtils.bindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    /**
     * 传递进来的factor取值范围应该是[0~1]
     */
    public final void setFactor(float factor) {
        // Stored as given, with no clamping.
        this.factor = factor;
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
        // Cleared first so any draw after this returns without touching the deleted program.
        initialized = false;
        if (program > 0) {
            GLES20.glDeleteProgram(program);
            program = -1;
        }
        // Only logs; the delete above has already run on the current context.
        if (GlUtils.getContextHandle() != contextHandle) {
            Logger.e("GradientRender", "destroy filter on diff context " + this);
        }
    }

    @Override
    public final void releaseNoGLESRes() {

    }
}
