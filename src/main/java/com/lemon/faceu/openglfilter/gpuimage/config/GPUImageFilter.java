/*
 * Base OpenGL ES filter that renders one texture through a vertex and fragment shader pair. init
 * records the current GL context, compiles the program, looks up attribute and uniform locations
 * and then fires onInitialized. draw activates the program, runs queued tasks, binds geometry and
 * the input texture on unit 0, lets setUniforms and the draw hooks add their state, and draws a
 * four-vertex triangle strip. Tasks posted from other threads go into runOnDrawQueue and run on
 * the drawing thread. destroy runs leftover tasks, deletes the program, returns the cached frame
 * buffer to the pool and calls onDestroy.
 */
package com.lemon.faceu.openglfilter.gpuimage.config;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;
import android.widget.Toast;

import com.lemon.faceu.openglfilter.R;
import com.lemon.faceu.openglfilter.core.FilterCore;
import com.lemon.faceu.openglfilter.fbo.FboPool;
import com.lemon.faceu.openglfilter.fbo.FboPoolManager;
import com.lemon.faceu.openglfilter.gpuimage.util.TextureBinder;
import com.lemon.faceu.sdk.utils.Logger;
import com.lm.camerabase.detect.DetectResult;
import com.lm.camerabase.detect.FaceTracker;
import com.lm.components.utils.ToastUtils;

import java.nio.FloatBuffer;
import java.util.LinkedList;

/**
 * 滤镜基类
 * <p>
 * Filter is drawn as follows:
 * <pre>
 * create program -&gt; init -&gt; [use program -&gt; set uniforms -&gt; draw]...
 * </pre>
 */
public class GPUImageFilter {

    /**
     * Decoded once when the class loads, so FilterCore.instance and its context must be set before
     * any filter class is used; subclasses upload it while a resource image is not yet available.
     */
    public static final Bitmap placeholderBitmap;

    /**
     * One object kept for the filter's life; updateFrameData overwrites its fields each frame
     * rather than replacing it.
     */
    protected DetectResult frameData = new DetectResult();

    protected int rotationMode = 1;

    protected float[] textureTransform;
    protected boolean suspended = false;
    protected String filterTag = null;

    protected int scaleMode = 0;
    protected int cropMode = 0;
    protected int fillMode = 0;
    protected int rotation = -1;
    protected int viewWidth;
    protected int viewHeight;
    public int outputWidth;
    public int outputHeight;
    protected int outputFormat = 1001;
    protected float[] coordinates;
    protected int textureIndex = -1;
    int drawOrder = -1;

    protected int inputTextureLocation;
    protected int texCoordLocation;

    static {
        placeholderBitmap = BitmapFactory.decodeResource(FilterCore.instance.mContext.getResources(), R.drawable.filter_res_hold);
    }
    protected FboPool cachedFrame;

    /**
     * Writes a static field, so the value changes for every filter instance, not only this one.
     */
    public void setSourceName(String source) {
        GPUImageFilter.sourceName = source;
    }

    public static String sourceName = "preview";

    public GPUImageFilter() {
        this("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
             "varying highp vec2 textureCoordinate;\n \nuniform sampler2D inputImageTexture;\n \nvoid main()\n{\n     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n}");
    }

    public void setRotationMode(int rotationMode) {
        this.rotationMode = rotationMode;
    }

    public void setOutputFormat(int format) {
        outputFormat = format;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    /**
     * createProgram must run before initLocations because the location lookups query programId;
     * contextHandle is kept so destroy can detect a different current context.
     */
    public final void init() {
        paused = false;
        contextHandle = TextureBinder.getContextHandle();
        createProgram();
        initLocations();
        initialized = true;
        onInitialized();
    }

    protected int programId;
    protected int positionLocation;
    protected boolean initialized;
    protected String vertexShader;
    protected String fragmentShader;

    private int isAndroidLocation;
    private int surfaceHeightLocation;
    private int surfaceWidthLocation;
    private int vsurfaceHeightLocation;
    private int vsurfaceWidthLocation;

    protected Pair<Integer, Integer> dimensions;

    /**
     * Empty or null shader sources fall back to the pass-through pair the no-argument constructor
     * uses.
     */
    public GPUImageFilter(String vertexShader, String fragmentShader) {
        this.vertexShader = TextUtils.isEmpty(vertexShader) ? "attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}" : vertexShader;
        this.fragmentShader = TextUtils.isEmpty(fragmentShader) ? "varying highp vec2 textureCoordinate;\n \nuniform sampler2D inputImageTexture;\n \nvoid main()\n{\n     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n}" : fragmentShader;

    }

    public void createProgram() {
        programId = loadShaderProgram();
    }

    protected int loadShaderProgram() {
        return TextureBinder.loadProgram(vertexShader, fragmentShader);
    }

    /**
     * glGetUniformLocation returns -1 for uniforms the shader does not declare, and setUniforms
     * skips those, so shaders may omit any of the optional surface uniforms.
     */
    public void initLocations() {
        positionLocation = GLES20.glGetAttribLocation(programId, "position");
        inputTextureLocation = GLES20.glGetUniformLocation(programId, "inputImageTexture");
        texCoordLocation = GLES20.glGetAttribLocation(programId, "inputTextureCoordinate");
        isAndroidLocation = GLES20.glGetUniformLocation(programId, "isAndroid");
        surfaceWidthLocation = GLES20.glGetUniformLocation(programId, "surfaceWidth");
        surfaceHeightLocation = GLES20.glGetUniformLocation(programId, "surfaceHeight");
        vsurfaceWidthLocation = GLES20.glGetUniformLocation(programId, "vsurfaceWidth");
        vsurfaceHeightLocation = GLES20.glGetUniformLocation(programId, "vsurfaceHeight");

        initialized = true;
    }

    /**
     * Copies each field of curData into the kept frameData object; arrays such as faces are shared
     * by reference. Also stores the view size used by toNormalizedPoint and subclasses, and
     * returns the incoming faces array.
     */
    public FaceTracker[] updateFrameData(DetectResult curData, int width, int height) {
        frameData.faceCount = curData.faceCount;
        frameData.faces = curData.faces;
        frameData.faceAction = curData.faceAction;
        frameData.handCount = curData.handCount;
        frameData.actionFlags = curData.actionFlags;
        frameData.hands = curData.hands;
        viewWidth = width;
        viewHeight = height;
        frameData.detectFlags = curData.detectFlags;
        frameData.cvResultHandle = curData.cvResultHandle;
        frameData.frameCounter = curData.frameCounter;
        frameData.actionInfo = curData.actionInfo;
        frameData.hairResult = curData.hairResult;
        frameData.skinResult = curData.skinResult;
        frameData.gestureResult = curData.gestureResult;
        frameData.frameData = curData.frameData;
        frameData.extraInfos = curData.extraInfos;
        return curData.faces;
    }

    public void setCoordinates(int textureIndex, FloatBuffer coordinates) {
        this.textureIndex = textureIndex;
        // Sized by capacity and read from position 0, so the whole buffer is copied wherever the
        // caller left its position; the caller's buffer is left advanced afterwards.
        this.coordinates = new float[coordinates.capacity()];
        coordinates.position(0);
        coordinates.get(this.coordinates);
    }

    public void setTextureTransform(float[] textureTransform) {
        this.textureTransform = textureTransform;
    }

    public void onSuspend() {
        suspended = true;
    }

    public void onResume() {
        suspended = false;
    }

    public final void destroy() {
        // Once initialized is cleared a second destroy returns at once, so repeated calls do
        // nothing.
        if (!initialized) {
            return;
        }
        paused = false;
        // Queued tasks run before the program is deleted, so tasks that touch GL state still find
        // it valid.
        runPendingTasks();
        initialized = false;
        if (programId > 0) {
            GLES20.glDeleteProgram(programId);
            programId = -1;
        }
        if (cachedFrame != null) {
            FboPoolManager.getInstance().release3(cachedFrame);
            cachedFrame = null;
        }
        onDestroy();

        // A mismatch is only logged; the GL objects above were already deleted on whatever context
        // is current.
        if (TextureBinder.getContextHandle() != contextHandle)
            Logger.e("GPUImageFilter", "destroy filter on diff context " + this);
    }

    public void onDestroy() {
    }

    private long contextHandle;

    /**
     * 在没有OpenGLES操作权(context已释放)的情况下调用，释放持有的非OpenGLES资源
     */
    public void releaseNoGLESRes() {
    }

    public boolean isReady() {
        return true;
    }

    public void onInitialized() {
    }

    /**
     * Updates the size sent by setUniforms and swaps the cached frame buffer for one of the new
     * size.
     */
    public void onOutputSizeChanged(int width, int height) {
        this.outputWidth = width;
        this.outputHeight = height;
        updateCachedFrame(width, outputHeight);
    }

    private void updateCachedFrame(int outputWidth, int outputHeight) {
        // Returns the previous buffer to the pool before acquiring one sized for the new output.
        FboPoolManager.getInstance().release3(cachedFrame);
        cachedFrame = FboPoolManager.getInstance().acquire(outputWidth, outputHeight);
    }

    public void setOutputSize(int outputWidth, int outputHeight) {
        this.outputWidth = outputWidth;
        this.outputHeight = outputHeight;
        updateCachedFrame(outputWidth, outputHeight);
    }



    public void draw(int textureId, FloatBuffer shape, FloatBuffer texCoordinates) {
        onPreDraw();

        // Draw filter
        GLES20.glUseProgram(programId);
        // Queued tasks run after glUseProgram, so any uniforms they set land in this program.
        runPendingTasks();

        // When not initialized the program is still made current but nothing is drawn.
        if (!initialized)
            return;

        // Rewound because glVertexAttribPointer with a Buffer reads from its current position; two
        // floats per vertex, tightly packed (stride 0).
        shape.position(0);
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false,
                                     0, shape);
        GLES20.glEnableVertexAttribArray(positionLocation);

        texCoordinates.position(0);
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, texCoordinates);
        GLES20.glEnableVertexAttribArray(texCoordLocation);

        // A textureId of -1 skips binding an input, leaving whatever is already bound on unit 0.
        if (textureId != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            TextureBinder.bindTexture(this.getTarget(), textureId);
            GLES20.glUniform1i(inputTextureLocation, 0);
        }

        // modify shader vars here before render
        setUniforms(textureId);

        // Four vertices, so shape and texCoordinates must each hold at least eight floats.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(texCoordLocation);

        // modify shader vars here after render
        onAfterDraw(textureId);

        // Unbinds from the target on whichever texture unit is active after setUniforms and
        // onAfterDraw.
        TextureBinder.bindTexture(this.getTarget(), 0);
    }

    public int getTarget() {
        return GLES20.GL_TEXTURE_2D;
    }

    public int getDrawMode() {
        return GLES20.GL_TRIANGLE_STRIP;
    }

    /**
     * Subclasses override this and call super before adding their own samplers, as
     * MultiImageFilter and BitmapOverlayFilter do. The output size goes out both as int uniforms
     * (surfaceWidth/Height) and float uniforms (vsurfaceWidth/Height), each only when the shader
     * declares it.
     */
    protected void setUniforms(int textureId) {
        // 全局uniform赋值
        if (-1 !=isAndroidLocation)
            GLES20.glUniform1i(isAndroidLocation, 1);

        if (-1 != surfaceWidthLocation)
            GLES20.glUniform1i(surfaceWidthLocation, outputWidth);

        if (-1 != surfaceHeightLocation)
            GLES20.glUniform1i(surfaceHeightLocation, outputHeight);

        if (-1 != vsurfaceWidthLocation)
            GLES20.glUniform1f(vsurfaceWidthLocation, outputWidth);

        if (-1 != vsurfaceHeightLocation)
            GLES20.glUniform1f(vsurfaceHeightLocation, outputHeight);
    }

    public void onPreDraw() {
    }

    protected void onAfterDraw(int textureId) {
    }

    public boolean isReusable() {
        return true;
    }

    public void resetState() {
    }

    private boolean mEnable = true;
    protected int layerIndex = -1;

    /**
     * pause sets it; resume, init and destroy clear it.
     */
    protected boolean paused = false;

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public String getExtraInfo() {
        return "";
    }

    /**
     * Shared with subclasses in this package; producers must lock on this list, as onBitmapLoaded
     * does, when adding tasks.
     */
    LinkedList<Runnable> runOnDrawQueue = new LinkedList<>();
    /**
     * Used only inside runPendingTasks as the list actually executed.
     */
    private LinkedList<Runnable> runOnDrawBackQueue = new LinkedList<>();

    public void runPendingTasks() {
        LinkedList<Runnable> tmp;

        // move the tasks to the back queue so that tasks posted while running land in the emptied one
        synchronized (runOnDrawQueue) {
            tmp = runOnDrawBackQueue;
            tmp.addAll(runOnDrawQueue);

            runOnDrawQueue.clear();
        }

        // Tasks run on the calling thread in posting order, outside the lock, so posting threads
        // are not blocked while they run.
        while (!tmp.isEmpty())
            tmp.removeFirst().run();
    }

    public final boolean isInitialized() {
        return initialized;
    }

    public final int getProgramId() {
        return programId;
    }

    public final void setProgramId(int programId) {
        this.programId = programId;
    }

    /**
     * Uploads value.capacity() floats, so the buffer must be sized exactly to the uniform array.
     */
    protected static void setFloatArrayUniform(int location, FloatBuffer value) {
        GLES20.glUniform1fv(location, value.capacity(), value);
    }

    protected static void setVec2Uniform(int location, float[] value) {
        GLES20.glUniform2fv(location, 1, FloatBuffer.wrap(value));
    }

    protected static void setVec2ArrayUniform(int location, FloatBuffer value) {
        // Each vec2 takes two floats: a capacity of 10 sends 5 vectors.
        GLES20.glUniform2fv(location, value.capacity() / 2, value);
    }

    protected static void setVec2PointUniform(int location, PointF point) {
        GLES20.glUniform2fv(location, 1, new float[]{point.x, point.y}, 0);
    }

    /**
     * Maps view pixels to clip space with y flipped: with viewWidth 720 and viewHeight 1280, (360,
     * 0) gives (0, 1) and (0, 1280) gives (-1, -1). Uses the size stored by updateFrameData; while
     * that is 0 the float division gives infinity or NaN.
     */
    protected final PointF toNormalizedPoint(float x, float y) {
        PointF pointF = new PointF();
        pointF.x = x * 2 / (float) viewWidth - 1;
        pointF.y = 2 * (1 - y / (float) viewHeight) - 1;
        return pointF;
    }

    protected final void showBitmapReuseWarning() {
        // Posted to the main looper because the toast must be shown on the UI thread, which lets
        // this be called from the drawing thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public final void run() {
                ToastUtils.makeText(FilterCore.instance.mContext, "无法重用Bitmap，应该是图片尺寸发生了变化，请检查图片尺寸！", Toast.LENGTH_LONG).show();
            }
        });
    }


    public boolean isEnable() {
        return mEnable;
    }

    public void setEnable(boolean enable) {
        this.mEnable = enable;
    }

    public void setLayerIndex(int layerIndex) {
        this.layerIndex = layerIndex;
    }

    public String getFilterName() {
        return filterTag;
    }

}
