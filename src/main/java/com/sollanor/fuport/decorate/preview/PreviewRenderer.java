/*
 * Renders the image supplied by a FrameSource with face-aware effects on a GLSurfaceView that
 * draws only when asked. When no input texture exists, onDrawFrame pulls a frame, turns it into an
 * editing picture and gives a scaled copy to the FaceDetector; later draws reuse the picture and
 * the cached detection results. Public setters never touch GL state directly: postEvent queues a
 * numbered event onto the GL thread, and capture queues a FrameTask that the next onDrawFrame runs
 * in place of the normal draw. onSurfaceCreated blocks until the effect engine has loaded, and
 * event 10 releases everything and wakes the waiting thread.
 */
package com.sollanor.fuport.decorate.preview;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.text.TextUtils;
import android.util.Pair;

import com.sollanor.fuport.AppBridge;
import com.sollanor.fuport.common.effectstg.EffectItem;
import com.sollanor.fuport.common.bitmap.ScreenInfo;
import com.sollanor.fuport.decorate.mapper.FrameTask;
import com.lemon.faceu.openglfilter.fbo.FboPoolManager;
import com.lemon.faceu.openglfilter.gpuimage.base.FilterLifecycle;
import com.lemon.faceu.plugin.camera.middleware.EffectStatusListener;
import com.lemon.faceu.plugin.camera.middleware.MiddlewareJni;
import com.lemon.faceu.plugin.camera.render.EffectRender;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.libgraphic.bridging.PixelsWrap;
import com.lemon.libgraphic.business.ImageEditing;
import com.lemon.libgraphic.objective.Picture;
import com.lemon.pieffect.EffectEngineWrapper;
import com.lm.camerabase.common.Rotation;
import com.lm.camerabase.common.FrameSpec;
import com.lm.camerabase.config.AppContext;
import com.lm.camerabase.config.GlConfig;
import com.lm.camerabase.detect.DetectResult;
import com.lm.camerabase.detect.FaceOptions;
import com.lm.camerabase.detect.SampleSizeHelper;
import com.lm.camerabase.utils.FaceOptionsParser;
import com.lm.camerabase.utils.JniYuvEntry;
import com.lm.components.utils.DirUtils;
import com.lm.faceutil.DetectResultConverter;
import com.lm.fucamera.capture2.FrameCallback;
import com.lm.fucamera.capture2.PboPixelsReader;
import com.lm.fucamera.capture2.PixelsReader;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.Queue;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public final class PreviewRenderer implements GLSurfaceView.Renderer, BitmapSource, EffectRender {
    /**
     * Optional; while it is null drawFrame draws nothing. It is initialized lazily by drawFrame on
     * the GL thread.
     */
    public FilterLifecycle filter;
    public EffectStatusListener effectListener;
    EffectItem currentEffect;
    /**
     * Set in onSurfaceCreated and never reset here; capture fails immediately while it is false.
     */
    boolean surfaceReady;
    GLSurfaceView glView;
    PixelsReader glRenderer;
    FaceDetector detector;
    private FrameSource frameSource;
    /**
     * Frame taken from frameSource; once copied for detection its data is set to null, which marks
     * it used, while its width and height stay readable.
     */
    private FrameSource.Frame inputFrame;
    /**
     * capture adds tasks from any thread and onDrawFrame drains them on the GL thread, hence the
     * concurrent queue.
     */
    Queue<FrameTask> pendingTasks = new ConcurrentLinkedQueue<>();
    EffectEngineWrapper effectEngine;
    long engineHandle;
    /**
     * Written only in onSurfaceCreated; once true, a recreated surface skips the engine loading
     * loop.
     */
    private volatile boolean engineReady = false;
    ImageEditing imageEditing;
    Rotation rotation;
    /**
     * Detection converted for the view size, used for on-screen drawing.
     */
    DetectResult mFaceDetectResult;
    /**
     * Detection converted for the source frame size, used when capture draws at that size; both
     * results are cleared together to force a new conversion.
     */
    DetectResult faceResult;
    int mDrawWidth = 0;
    int mDrawHeight = 0;
    private Picture mPicture;
    int previewWidth;
    int previewHeight;
    /**
     * -1 means no edited texture yet, which makes onDrawFrame load a new frame and run detection
     * again.
     */
    int inputTexture = -1;
    int viewWidth = 0;
    int viewHeight = 0;
    long lastFpsTime;
    int frameCount;

    public PreviewRenderer() {
        super();
    }

    /**
     * engineHandle is the native handle passed to the middleware calls in postEvent; the
     * detector's engine is not created until the first detect call or a detect-flags event.
     */
    public PreviewRenderer(EffectEngineWrapper effectEngine, long engineHandle, FrameSource frameSource, ImageEditing imageEditing) {
        this();
        this.effectEngine = effectEngine;
        this.engineHandle = engineHandle;
        this.frameSource = frameSource;
        this.detector = new FaceDetector();
        PixelsReader capturer;
        // PboPixelsReader is used only when GlConfig does not force GLES 2 and the device reports
        // GLES 3 support; a null context counts as no support.
        if (GlConfig.forceGles2 || !supportsGles3(AppContext.mContext)) {
            capturer = new PixelsReader();
        } else {
            capturer = new PboPixelsReader();
        }
        this.glRenderer = capturer;
        this.imageEditing = imageEditing;
    }

    @Override
    public final Observable<Bitmap> capture() {
        // defer runs the checks only at subscription time, so each subscriber gets its own
        // AsyncSubject and its own queued task. The subject fails at once when there is no
        // surface, otherwise it emits one bitmap and completes from the GL thread during the next
        // drawn frame.
        return Observable.defer(new Callable<ObservableSource<? extends Bitmap>>() {
            @Override
            public final ObservableSource<? extends Bitmap> call() throws Exception {
                return startCapture();
            }

            private ObservableSource<? extends Bitmap> startCapture() throws Exception {
                final io.reactivex.subjects.AsyncSubject<Bitmap> subject = io.reactivex.subjects.AsyncSubject.create();
                Logger.i("RecycledGPUImageRender", "capture start");
                if (glView == null || !surfaceReady) {
                    Logger.i("RecycledGPUImageRender", "surface not create, can't capture");
                    subject.onError(new IllegalStateException("no good surface!!"));
                } else {
                    if (viewWidth <= 0 || viewHeight <= 0) {
                        Logger.w("RecycledGPUImageRender", "width or height is zero!");
                        subject.onError(new IllegalStateException("width or height is zero!!"));
                    }
                    // the capture runs on the GL thread with the next drawn frame
                    PreviewRenderer.this.pendingTasks.add(new FrameTask() {
                        @Override
                        public final int map(final int texture) {
                            // The reader calls this to have the frame drawn at the source frame
                            // size with faceResult, the detection converted for that size;
                            // glFinish blocks until GL has finished the draw before the pixels are
                            // read.
                            FrameCallback callback = new FrameCallback() {
                                @Override
                                public final void onTextureReady(int drawMode) {
                                    PreviewRenderer.this.drawFrame(texture, PreviewRenderer.this.faceResult, previewWidth, previewHeight, drawMode);
                                    GLES20.glFinish();
                                }
                            };
                            Bitmap bitmap;
                            int[] pixels;
                            IntBuffer pixelBuffer;
                            int row;
                            int column;
                            // A pending GL error switches to a fallback that redraws at view size
                            // to the screen and reads it back directly, bypassing the reader.
                            int glGetError = GLES20.glGetError();
                            if (glGetError != 0) {
                                Logger.e("RecycledGPUImageRender", "get gl error = " + String.valueOf(glGetError));
                                PreviewRenderer.this.drawFrame(inputTexture, mFaceDetectResult, viewWidth, viewHeight, 0);
                                // Binding 0 targets the on-screen surface.
                                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                                pixels = new int[(viewWidth * viewHeight)];
                                pixelBuffer = IntBuffer.allocate(viewWidth * viewHeight);
                                GLES20.glReadPixels(0, 0, viewWidth, viewHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixelBuffer);
                                int[] array = pixelBuffer.array();
                                // GL rows start at the bottom, so flip them vertically
                                row = 0;
                                while (row < viewHeight) {
                                    column = 0;
                                    while (column < viewWidth) {
                                        // With viewHeight 4, source row 0 lands in destination row
                                        // 3 and source row 3 in row 0, while the column index
                                        // stays the same.
                                        pixels[(viewWidth * ((viewHeight - row) - 1)) + column] = array[(viewWidth * row) + column];
                                        column++;
                                    }
                                    row++;
                                }
                                bitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
                                bitmap.copyPixelsFromBuffer(IntBuffer.wrap(pixels));
                            } else {
                                // The reader is sized to the source frame, so the normal path
                                // captures at that resolution rather than at the view size.
                                glRenderer.configure(previewWidth, previewHeight);
                                bitmap = PreviewRenderer.this.glRenderer.readPixels(callback);
                                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                                // After the reader is done, the frame is redrawn at view size to
                                // the on-screen framebuffer so the display stays current.
                                PreviewRenderer.this.drawFrame(inputTexture, mFaceDetectResult, viewWidth, viewHeight, 0);
                            }
                            Logger.i("RecycledGPUImageRender", "capture end");
                            subject.onNext(bitmap);
                            subject.onComplete();
                            return PreviewRenderer.this.glRenderer.getTextureId();
                        }
                    });
                }
                return subject;
            }
        });
    }

    @Override
    public final void setPercentage(String key, float percentage) {
        // Each of these setters only queues a numbered event; the work happens later on the GL
        // thread in postEvent's switch, so glView must already be attached.
        postEvent(9, new Pair(key, Float.valueOf(percentage)));
    }

    @Override
    public final void setDeformationDegree(float degree) {
        postEvent(6, Float.valueOf(degree));
    }

    @Override
    public final void setMaxFaceCount(int count) {
        postEvent(2, Integer.valueOf(count));
    }

    @Override
    public final void onPreviewFrame(byte[] data, int width, int height, int rotation, boolean mirror) {
    }

    @Override
    public final void setDetectFlags(String flags) {
        // Flags are parsed on the caller's thread, and only the resulting FaceOptions is passed to
        // the GL thread.
        postEvent(5, FaceOptionsParser.parse(flags));
    }

    @Override
    public final void setParam(String key, String value) {
        // Only the image-rotation key is handled, and it is applied directly on the caller's
        // thread rather than through postEvent; other keys are ignored, and a non-numeric value
        // makes Integer.valueOf throw NumberFormatException.
        if (DirUtils.nullToEmpty(key).equals("key_image_rotation_degree") && !TextUtils.isEmpty(value)) {
            this.rotation = Rotation.fromInt(Integer.valueOf(value));
        }
    }

    @Override
    public final void attachSurfaceView(GLSurfaceView view) {
        this.glView = view;
        // The client version must be set before setRenderer, and GLSurfaceView allows setRenderer
        // only once per view, so a given view can be attached only once.
        this.glView.setEGLContextClientVersion(2);
        this.glView.setRenderer(this);
        // Frames are drawn only on requestRender.
        this.glView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    @Override
    public final void applyEffect(EffectItem effectItem) {
        postEvent(1, effectItem);
    }

    @Override
    public final void onStart() {
    }

    @Override
    public final void onPause() {
    }

    @Override
    public final void onResume() {
    }

    @Override
    public final void removeEffect(long effectId) {
        // Event 7 acts only on one specific id; any other id is dropped without effect.
        postEvent(7, Long.valueOf(effectId));
    }

    @Override
    public final void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Set first, before the possibly long engine loading below.
        this.surfaceReady = true;
        Logger.i("RecycledGPUImageRender", "load engine enter");
        AppBridge.LoadState state = new AppBridge.LoadState();
        // Blocks the GL thread until the engine is ready: while another load is in progress it
        // polls tryLoadEngine every 10 ms, and interrupts during the sleep are swallowed;
        // otherwise it loads the engine directly and stops.
        while (!this.engineReady) {
            if (AppBridge.isEngineLoading()) {
                if (AppBridge.tryLoadEngine(this.effectEngine, state)) {
                    this.engineReady = true;
                    break;
                }
                try {
                    Thread.sleep(10);
                } catch (Exception e) {
                }
            } else {
                AppBridge.loadEngine(this.effectEngine, state);
                this.engineReady = true;
                break;
            }
        }
        Logger.i("RecycledGPUImageRender", "load engine leave");
        // A newly created surface invalidates the old texture state, so the next draw starts again
        // from a fresh frame.
        resetInputTexture();
    }

    @Override
    public final void onSurfaceChanged(GL10 gl, int width, int height) {
        // Only a real size change drops the input texture; because the used frame's data is
        // already null, the next draw then asks frameSource for another frame.
        if (!(this.viewWidth == width && this.viewHeight == height)) {
            resetInputTexture();
        }
        this.viewWidth = width;
        this.viewHeight = height;
        if (this.filter != null) {
            this.filter.onOutputSizeChanged(width, height);
        }
        // mPicture is null until onDrawFrame has created it from a frame, so a size change before
        // that reaches only the filter.
        if (this.mPicture != null) {
            this.imageEditing.surfaceChange(width, height);
            this.mPicture.resize(width, height);
        }
    }

    @Override
    public final void onDrawFrame(GL10 gl) {
        // With no input texture, a new frame must be prepared: take one from frameSource unless an
        // unused one is still pending, build the editing picture, then set up detection input.
        if (this.inputTexture == -1) {
            if (!hasInputFrame()) {
                this.inputFrame = this.frameSource.nextFrame();
                if (this.inputFrame != null) {
                    this.previewHeight = this.inputFrame.height;
                    this.previewWidth = this.inputFrame.width;
                    this.mPicture = this.imageEditing.createPicture(new PixelsWrap(this.inputFrame.data, this.inputFrame.width, this.inputFrame.height));
                }
            }
            // No frame is available yet, so nothing is drawn; a later requestRender tries again.
            if (!hasInputFrame()) {
                return;
            }
            // hand a scaled copy of the frame to the face detector
            FaceDetector faceDetector = this.detector;
            FrameSource.Frame frame = this.inputFrame;
            faceDetector.input = new FrameSource.Frame();
            FrameSpec.Dimension detectSize = SampleSizeHelper.calcDetectSize(frame.width, frame.height);
            faceDetector.input.width = detectSize.width;
            faceDetector.input.height = detectSize.height;
            // Four bytes per pixel of the detect size; for example a 320 by 240 detect size needs
            // 307200 bytes.
            faceDetector.input.data = ByteBuffer.allocate((faceDetector.input.width * faceDetector.input.height) * 4);
            // Rotation 0 and no mirroring, so the frame is only scaled into the detector buffer;
            // both arrays must be heap-backed.
            JniYuvEntry.rgbaRotateAndScale(frame.data.array(), frame.width, frame.height, 0, false, faceDetector.input.data.array(), faceDetector.input.width, faceDetector.input.height);
            // Clearing the raw and both converted results forces detection on the new input
            // further down.
            faceDetector.detectResult = null;
            this.mFaceDetectResult = null;
            this.faceResult = null;
            // Nulling the data marks the frame as used so hasInputFrame turns false; the frame
            // object and its size are still read below and by capture.
            this.inputFrame.data = null;
        }
        // Called on every draw, not only when a new frame was loaded.
        this.inputTexture = this.imageEditing.editing(false);
        // inputFrame stays non-null after the first load because only its data is cleared, so its
        // size can still be read here.
        if (!(this.previewWidth == this.inputFrame.width && this.previewHeight == this.inputFrame.height)) {
            this.previewWidth = this.inputFrame.width;
            this.previewHeight = this.inputFrame.height;
        }
        // Converts once for the view size and once for the source frame size; when both sizes are
        // equal the same result serves both and the detector is called once, and the detector's
        // cache keeps the engine to one detection per input.
        if (!hasFaceResult()) {
            this.mFaceDetectResult = this.detector.detect(this.viewWidth, this.viewHeight);
            if (this.viewWidth == this.previewWidth && this.viewHeight == this.previewHeight) {
                this.faceResult = this.mFaceDetectResult;
            } else {
                this.faceResult = this.detector.detect(this.previewWidth, this.previewHeight);
            }
        }
        // If either conversion returned null, nothing is drawn this frame and the next draw
        // retries.
        if (!hasFaceResult()) {
            return;
        }
        int texture = this.inputTexture;
        // Pending capture tasks replace the normal draw; each task receives the texture returned
        // by the previous one, starting from the input texture.
        if (this.pendingTasks.isEmpty()) {
            drawFrame(this.inputTexture, this.mFaceDetectResult, this.viewWidth, this.viewHeight, 0);
        } else {
            while (!this.pendingTasks.isEmpty()) {
                texture = this.pendingTasks.poll().map(texture);
            }
        }
        // Logs how many frames were drawn in the last second and restarts the count; the frame
        // that triggers the log is not itself counted.
        if (System.currentTimeMillis() - this.lastFpsTime > 1000) {
            this.lastFpsTime = System.currentTimeMillis();
            Logger.i("RecycledGPUImageRender", "on draw frame fps:" + this.frameCount);
            this.frameCount = 0;
            return;
        }
        this.frameCount++;
    }

    private boolean hasInputFrame() {
        // True only for a frame whose data has not yet been copied for detection.
        return (this.inputFrame == null || this.inputFrame.data == null) ? false : true;
    }

    private boolean hasFaceResult() {
        // Both the view-size and the source-size results must exist before drawing.
        return (this.mFaceDetectResult == null || this.faceResult == null) ? false : true;
    }

    private void setDrawSize(int width, int height) {
        // Requires a non-null filter; drawFrame checks this before calling.
        this.mDrawWidth = width;
        this.mDrawHeight = height;
        this.filter.onOutputSizeChanged(this.mDrawWidth, this.mDrawHeight);
    }

    private void drawFrame(int texture, DetectResult result, int width, int height, int drawMode) {
        // Draws into whatever framebuffer is currently bound and does nothing without a texture or
        // a filter; result must be non-null. The filter is initialized on first use, and it learns
        // of every size change before the viewport is set.
        if (texture != -1 && this.filter != null) {
            if (!this.filter.isInitialized()) {
                this.filter.init();
                setDrawSize(width, height);
            }
            if (!(this.mDrawWidth == width && this.mDrawHeight == height)) {
                setDrawSize(width, height);
            }
            GLES20.glViewport(0, 0, this.mDrawWidth, this.mDrawHeight);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
            this.filter.setCvResult(result, this.mDrawWidth, this.mDrawHeight);
            // The strides passed here carry the detector frame's width and height, as set by
            // FaceDetector.detect.
            this.effectEngine.setCVResult(result.cvResultHandle, result.cvFaceFittingResultHandle, result.rowStride, result.pixelStride, ScreenInfo.getRotation(1), 1.0f);
            this.effectEngine.setCVBitmap(result.rgbBuffer, result.rowStride, result.pixelStride);
            // Time is passed in seconds, so 1500 ms becomes 1.5.
            this.effectEngine.drawFrame(texture, ((double) System.currentTimeMillis()) / 1000.0d, drawMode, this.mDrawWidth, this.mDrawHeight);
        }
    }

    // runs the event on the GL thread
    public final void postEvent(final int what, final Object arg) {
        // Needs an attached glView; queued events run one after another on the GL thread, the same
        // thread that reads the detector and drawing state in onDrawFrame.
        this.glView.queueEvent(new Runnable() {
            @Override
            public void run() {
                boolean changed = false;
                FaceDetector faceDetector;
                // Codes 3, 4, 8 and 10 are not posted by this class's own setters; any code
                // without a case is ignored.
                switch (what) {
                    case 1:
                        EffectItem effect = (EffectItem) arg;
                        // Only type 1 becomes currentEffect, which event 6 uses for deformation;
                        // other types are still applied.
                        if (effect.type == 1) {
                            currentEffect = effect;
                        }
                        // Concatenating with an empty string turns a null path into the text null
                        // instead of passing null.
                        MiddlewareJni.applyEffectWithCallback(engineHandle, effect.path + "", "params", effect.type, effect.effectID, effect.version);
                        Logger.i("RecycledGPUImageRender", "load effect " + effect.path);
                        if (effectListener != null) {
                            effectListener.onEffectStatusesChanged(MiddlewareJni.getEffectStatus(engineHandle));
                        }
                        effectEngine.setIsVideoPicFromAlbum(true);
                        return;
                    case 2:
                        int maxFaceCount = ((Integer) arg).intValue();
                        faceDetector = detector;
                        // Non-positive counts and the current count are ignored; a real change
                        // drops the raw detection and both converted results so the next draw
                        // detects again.
                        if (maxFaceCount > 0 && faceDetector.mMaxFaceCount != maxFaceCount) {
                            faceDetector.detectResult = null;
                            faceDetector.mMaxFaceCount = maxFaceCount;
                            changed = true;
                        }
                        if (changed) {
                            mFaceDetectResult = null;
                            faceResult = null;
                            return;
                        }
                        return;
                    case 3:
                        resetInputTexture();
                        return;
                    case 4:
                        Rotation rotation = (Rotation) arg;
                        if (rotation != null) {
                            PreviewRenderer.this.rotation = rotation;
                            // The orientation passed comes from ScreenInfo, not from the new
                            // rotation value.
                            effectEngine.setDeviceOrientation(ScreenInfo.getRotation(1));
                            if (filter != null) {
                                filter.onPhoneDirection(1);
                                return;
                            }
                            return;
                        }
                        return;
                    case 5:
                        FaceOptions params = (FaceOptions) arg;
                        faceDetector = detector;
                        // The engine must exist before syncConfig can apply options to it.
                        if (!faceDetector.isReady()) {
                            faceDetector.create();
                        }
                        // Options are replaced and the results cleared only when syncConfig
                        // reports a change.
                        if (DetectResultConverter.syncConfig(faceDetector.detectParams, params, faceDetector.engine)) {
                            faceDetector.detectParams = params;
                            faceDetector.detectResult = null;
                            changed = true;
                        }
                        if (changed) {
                            mFaceDetectResult = null;
                            faceResult = null;
                            return;
                        }
                        return;
                    case 6:
                        float floatValue = ((Float) arg).floatValue();
                        // Ignored until a type 1 effect has been applied.
                        if (PreviewRenderer.this.currentEffect != null) {
                            effectEngine.setFaceDeformationDegree(PreviewRenderer.this.currentEffect.path, floatValue);
                            return;
                        }
                        return;
                    case 7:
                        // Only this id unapplies the effect, reports the new statuses and clears
                        // currentEffect.
                        if (((Long) arg).longValue() == -413L) {
                            MiddlewareJni.unapplyEffect(engineHandle, 1);
                            if (effectListener != null) {
                                effectListener.onEffectStatusesChanged(MiddlewareJni.getEffectStatus(engineHandle));
                            }
                            PreviewRenderer.this.currentEffect = null;
                            return;
                        }
                        return;
                    case 8:
                        ((EffectStatusListener) arg).onEffectStatusesChanged(MiddlewareJni.getEffectStatus(engineHandle));
                        return;
                    case 9:
                        Pair pair = (Pair) arg;
                        PreviewRenderer.this.effectEngine.setPercentage((String) pair.first, ((Float) pair.second).floatValue());
                        return;
                    case 10:
                        // release everything, then wake the thread waiting on arg
                        if (filter != null) {
                            // arg must be a Long: it is passed to destroyExternalEngine and is
                            // also the monitor notified at the end, so the poster can wait on it
                            // until the releases below have finished.
                            filter.releaseNoGLESRes();
                            filter.destroy();
                        }
                        imageEditing.destroy();
                        imageEditing = null;
                        effectEngine.setIsVideoPicFromAlbum(false);
                        effectEngine.destroyExternalEngine((Long) arg);
                        AppBridge.releaseEngine();
                        faceDetector = detector;
                        if (faceDetector.engine != null) {
                            faceDetector.engine.destroy();
                            faceDetector.engine = null;
                        }
                        faceDetector.input = null;
                        faceDetector.detectResult = null;
                        FboPoolManager.getInstance().releaseAll();
                        synchronized (arg) {
                            // Notifying under the monitor wakes a thread blocked in wait on the
                            // same object only after every release above is done.
                            arg.notifyAll();
                        }
                        return;
                    default:
                        return;
                }
            }
        });
    }

    // 196608 is 0x30000, i.e. OpenGL ES 3.0
    private static boolean supportsGles3(Context context) {
        ConfigurationInfo deviceConfigurationInfo;
        // Returns true only when the context is present, the ActivityManager is available and the
        // device configuration reports a GLES version at least the value below.
        if (context != null) {
            ActivityManager activityManager = (ActivityManager) context.getSystemService("activity");
            if (activityManager == null || (deviceConfigurationInfo = activityManager.getDeviceConfigurationInfo()) == null || deviceConfigurationInfo.reqGlEsVersion < 196608) {
                return false;
            }
            return true;
        }
        return false;
    }

    final void resetInputTexture() {
        // Marks the texture invalid so the next onDrawFrame prepares a new frame; the pixel reader
        // is uninitialized too and capture configures it again before reading.
        if (this.inputTexture != -1) {
            this.inputTexture = -1;
        }
        this.glRenderer.uninit();
    }

    public final void requestRender() {
        // Needed after state changes because the view draws only on request; does nothing before a
        // view is attached.
        if (this.glView != null) {
            this.glView.requestRender();
        }
    }
}
