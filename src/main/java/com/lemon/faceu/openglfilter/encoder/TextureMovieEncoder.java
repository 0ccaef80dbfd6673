/*
 * Runs a dedicated Looper thread that owns an EGL context shared with the caller's context, and
 * draws each submitted texture through a GPUImageFilter onto the Surface from EncoderConfig,
 * setting the frame's timestamp before each swap. start must run first: it spawns the thread and
 * blocks until run has created the handler that every other public method posts to. GL calls and
 * holdQueue work happen only on that thread, in message order; caller threads only fill
 * FrameRequests taken from framePool and enqueue them. A successful frameAvailable returns a
 * per-texture semaphore, which the encoder thread releases after the texture has been drawn and
 * glFinish has returned, or when recording stops.
 */
package com.lemon.faceu.openglfilter.encoder;

import android.annotation.TargetApi;
import android.opengl.EGLContext;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;

import com.lemon.faceu.openglfilter.egl.EglSurface;
import com.lemon.faceu.openglfilter.egl.FilterRenderer;
import com.lemon.faceu.openglfilter.fbo.FboPoolManager;
import com.lemon.faceu.openglfilter.gpuimage.config.GPUImageFilter;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.ObjectPool;
import com.lemon.media.egl.EglCore;

import java.lang.ref.WeakReference;
import java.nio.FloatBuffer;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public final class TextureMovieEncoder implements Runnable {
    /**
     * Guarded by lock. start sets it before launching the thread and run clears it once the loop
     * exits, so a second start while running is refused.
     */
    boolean mRunning;
    final Object lock;
    /**
     * Guarded by lock and true only while the handler exists; setFilter, frameAvailable and
     * updateOutputSize test it before touching handler.
     */
    private boolean ready;
    /**
     * Written only on the encoder thread. It becomes true once the start message has built the EGL
     * surface and renderer, and false again after handleStopRecording; it decides whether frames
     * are drawn or just held.
     */
    volatile boolean encoderReady;
    /**
     * Created on the encoder thread inside run and set to null when its loop ends; volatile so
     * caller threads see the new value.
     */
    volatile EncoderHandler handler;
    EglCore eglCore;
    EglSurface eglSurface;
    FilterRenderer renderer;
    GPUImageFilter filter;
    /**
     * Frames waiting to be drawn; only the encoder thread touches it, so it is used without a
     * lock.
     */
    Queue<FrameRequest> holdQueue;
    ObjectPool<FrameRequest> framePool;
    /**
     * One semaphore per texture id, shared by every frame of that texture; a concurrent map
     * because frameAvailable inserts from the caller's thread while the encoder thread releases
     * and clears entries.
     */
    Map<Integer, Semaphore> semaphores;

    /**
     * Dispatches messages on the encoder thread while holding the encoder weakly, so a message
     * that arrives after the encoder has been collected is logged and dropped.
     */
    static final class EncoderHandler extends Handler {
        private WeakReference<TextureMovieEncoder> encoderRef;

        public EncoderHandler(TextureMovieEncoder encoder) {
            this.encoderRef = new WeakReference<TextureMovieEncoder>(encoder);
        }

        @Override
        public final void handleMessage(Message msg) {
            int what = msg.what;
            Object obj = msg.obj;
            TextureMovieEncoder encoder = this.encoderRef.get();
            if (encoder == null) {
                Logger.w("TextureMovieEncoder", "EncoderHandler.handleMessage: encoder is null");
                return;
            }
            switch (what) {
                case 0: {
                    // Start: builds the EGL core on this thread sharing the caller's context,
                    // wraps the given Surface and makes it current, so later GL calls in this
                    // handler draw into it. With a null surface nothing is set up, encoderReady
                    // stays false and incoming frames keep being held.
                    EncoderConfig config = (EncoderConfig) obj;
                    Logger.d("TextureMovieEncoder", "handleStartRecording ".concat(String.valueOf(config)));
                    EGLContext sharedContext = config.sharedContext;
                    Surface surface = config.surface;
                    Logger.d("TextureMovieEncoder", "prepareEncoder-> inputSurface = null: " + (surface == null));
                    if (surface != null) {
                        encoder.eglCore = new EglCore(sharedContext, 3);
                        encoder.eglSurface = new EglSurface(encoder.eglCore, surface);
                        encoder.eglSurface.makeCurrent();
                        encoder.renderer = new FilterRenderer(encoder.filter);
                        encoder.encoderReady = true;
                    }
                    return;
                }
                case 1:
                    encoder.handleStopRecording();
                    return;
                case 3:
                    encoder.handleFrameAvailable((FrameRequest) obj);
                    return;
                case 6: {
                    // Rebinds to a new shared context: the old surface and renderer are released
                    // before the core they were created on, then the same EglSurface is attached
                    // to the new core and a fresh renderer is built for the current filter.
                    EGLContext sharedContext = (EGLContext) msg.obj;
                    Logger.d("TextureMovieEncoder", "handleUpdatedSharedContext ".concat(String.valueOf(sharedContext)));
                    encoder.eglSurface.releaseEglSurface();
                    encoder.renderer.release();
                    encoder.eglCore.release();
                    encoder.eglCore = new EglCore(sharedContext, 3);
                    encoder.eglSurface.setEglCore(encoder.eglCore);
                    encoder.eglSurface.makeCurrent();
                    encoder.renderer = new FilterRenderer(encoder.filter);
                    return;
                }
                case 7: {
                    // Filter swap, done here so destroy and init run with this thread's context
                    // current. It is ignored when no renderer exists yet or the same filter is
                    // passed again; in the first case encoder.filter is left unchanged too, so the
                    // start message still builds with the earlier filter.
                    GPUImageFilter filter = (GPUImageFilter) msg.obj;
                    if (encoder.renderer != null && filter != encoder.filter) {
                        FilterRenderer renderer = encoder.renderer;
                        renderer.filter.destroy();
                        renderer.filter = filter;
                        renderer.filter.init();
                        encoder.filter = filter;
                    }
                    return;
                }
                case 8: {
                    // Last step of stopRecording2: frees pooled FBOs and ends the loop, after
                    // which run clears ready and handler. Messages queued behind this one are not
                    // processed, because Looper.quit discards them.
                    FboPoolManager.getInstance().releaseAll();
                    Looper myLooper = Looper.myLooper();
                    if (myLooper != null) {
                        myLooper.quit();
                        return;
                    }
                    return;
                }
                case 9: {
                    int width = msg.arg1;
                    int height = msg.arg2;
                    // A zero width or height is ignored, and the size reaches the filter only once
                    // a renderer exists.
                    if (width != 0 && height != 0) {
                        if (encoder.renderer != null) {
                            encoder.renderer.filter.onOutputSizeChanged(width, height);
                        }
                        return;
                    }
                    return;
                }
                default:
                    // Any other code throws, which ends the encoder thread.
                    throw new RuntimeException("Unhandled msg what=".concat(String.valueOf(what)));
            }
        }
    }

    /**
     * One submitted frame; the instance comes from framePool and goes back to it after drawing.
     */
    static final class FrameRequest {
        int textureId;
        FloatBuffer vertexBuffer;
        FloatBuffer textureBuffer;
        long timestamp;
    }

    /**
     * Arguments of the start message: the context to share textures with and the Surface to draw
     * into.
     */
    public static final class EncoderConfig {
        public EGLContext sharedContext;
        public Surface surface;
    }

    public TextureMovieEncoder() {
        this.filter = new GPUImageFilter();
        this.lock = new Object();
        this.mRunning = false;
        this.holdQueue = new LinkedList<FrameRequest>();
        this.encoderReady = false;
        this.framePool = new ObjectPool(10) {
            @Override
            public final Object newInstance() {
                return new FrameRequest();
            }
        };
        this.semaphores = new ConcurrentHashMap<Integer, Semaphore>();
    }

    /**
     * Returns only after run has published the handler, so methods called right after it can post
     * messages.
     */
    public final void start() {
        Logger.d("TextureMovieEncoder", "Encoder: startRecording()");
        synchronized (this.lock) {
            if (this.mRunning) {
                Logger.w("TextureMovieEncoder", "Encoder thread already running");
                return;
            }
            this.mRunning = true;
            new Thread(this, "TextureMovieEncoder").start();
            // wait until the encoder thread has created its handler
            while (!this.ready) {
                try {
                    // An interrupt is swallowed and the loop keeps waiting until ready is true.
                    this.lock.wait();
                } catch (InterruptedException e) {
                }
            }
        }
    }

    public final void startRecording2(EncoderConfig config) {
        // Frames submitted before this message is processed are held rather than drawn.
        this.handler.sendMessage(this.handler.obtainMessage(0, config));
    }

    /**
     * Stops the recording, frees every waiting producer and ends the encoder thread.
     */
    public final void stopRecording2() {
        // The stop message drains and tears down EGL, the runnable then releases the semaphores
        // once more, and the quit message ends the loop last; one handler queue runs them in the
        // order sent.
        this.handler.sendMessage(this.handler.obtainMessage(1));
        this.handler.post(new ReleaseRunnable(this));
        this.handler.sendMessage(this.handler.obtainMessage(8));
    }

    public final void updateSharedContext(EGLContext sharedContext) {
        // The handler for this message reuses the existing EglSurface and renderer, so it must
        // follow a start message that set them up.
        this.handler.sendMessage(this.handler.obtainMessage(6, sharedContext));
    }

    public final void setFilter(GPUImageFilter filter) {
        // Before the thread is ready the request is dropped, not deferred.
        synchronized (this.lock) {
            if (!this.ready) {
                return;
            }
        }
        this.handler.sendMessage(this.handler.obtainMessage(7, filter));
    }

    /**
     * Returns null when the thread is not ready, the timestamp is zero or the message cannot be
     * queued. Otherwise it returns the texture's semaphore, which starts with zero permits and
     * gains one each time a frame of that texture is drawn or recording stops, so an acquiring
     * caller waits until the encoder thread is done with the texture.
     */
    public final Semaphore frameAvailable(int textureId, long timestamp, FloatBuffer vertexBuffer, FloatBuffer textureBuffer) {
        Logger.d("TextureMovieEncoder", "TextureMovieRender#frameAvailable enter");
        synchronized (this.lock) {
            if (!this.ready) {
                Logger.w("TextureMovieEncoder", "HEY: mReady is false!!!");
                return null;
            }
        }
        if (timestamp == 0L) {
            Logger.w("TextureMovieEncoder", "HEY: got SurfaceTexture with timestamp of zero");
            return null;
        }
        // The first frame of a texture id creates its semaphore, and later frames with the same id
        // reuse it.
        Semaphore sem = this.semaphores.get(textureId);
        if (sem == null) {
            sem = new Semaphore(0);
            this.semaphores.put(textureId, sem);
        }
        // Only references to the caller's buffers are stored, so they must stay unchanged until
        // the frame has been drawn.
        FrameRequest request = this.framePool.obtain();
        request.textureId = textureId;
        request.timestamp = timestamp;
        request.vertexBuffer = vertexBuffer;
        request.textureBuffer = textureBuffer;
        boolean sent = this.handler.sendMessage(this.handler.obtainMessage(3, request));
        Logger.d("TextureMovieEncoder", "TextureMovieRender#frameAvailable exit, Semaphore: " + sem.hashCode());
        if (sent) {
            return sem;
        }
        return null;
    }

    public final void postEmptyFrame() {
        Logger.d("TextureMovieEncoder", "postEmptyFrame, mHandler = " + this.handler);
        // A null request is never queued; it only drains holdQueue down to one frame, so three
        // held frames become one.
        this.handler.sendMessage(this.handler.obtainMessage(3, null));
    }

    public final void updateOutputSize(int width, int height) {
        synchronized (this.lock) {
            if (!this.ready) {
                return;
            }
        }
        // Zero dimensions are filtered out on the encoder thread.
        this.handler.sendMessage(this.handler.obtainMessage(9, width, height));
    }

    /**
     * Body of the encoder thread: prepares a Looper, publishes handler and ready under lock and
     * wakes start, blocks in Looper.loop until the quit message, then resets the state so start
     * can launch a new thread.
     */
    @Override
    public final void run() {
        Looper.prepare();
        synchronized (this.lock) {
            this.handler = new EncoderHandler(this);
            this.ready = true;
            this.lock.notify();
        }
        Looper.loop();
        Logger.d("TextureMovieEncoder", "Encoder thread exiting");
        synchronized (this.lock) {
            this.mRunning = false;
            this.ready = false;
            this.handler = null;
        }
    }

    /**
     * Draws the oldest held frame, releases the texture's semaphore and then presents the frame
     * with its timestamp. Both callers check that holdQueue is non-empty first.
     */
    private void drainFrame() {
        FrameRequest request = this.holdQueue.poll();
        if (this.renderer != null) {
            this.renderer.filter.draw(request.textureId, request.vertexBuffer, request.textureBuffer);
        }
        // The timestamp and id are read before the request goes back to framePool, since obtain
        // may hand the same object to the next frame.
        long timestamp = request.timestamp;
        int textureId = request.textureId;
        // The semaphore is released only after this returns, so the producer cannot overwrite the
        // texture while the draw is still running on the GPU.
        GLES20.glFinish();
        this.framePool.cache(request);
        Semaphore semaphore = this.semaphores.get(textureId);
        if (semaphore != null) {
            semaphore.release();
            Logger.d("TextureMovieEncoder", "handleFrameAvailable release Semaphore: " + semaphore.hashCode());
        }
        // Without a surface the frame is still drawn and its semaphore released, but nothing is
        // presented.
        if (this.eglSurface != null) {
            this.eglSurface.setPresentationTime(timestamp);
            this.eglSurface.swapBuffers();
        }
    }

    /**
     * Handles the stop message. If EGL is set up it draws every held frame; it then wakes
     * producers, tears down surface, renderer and core in that order and resets encoderReady.
     */
    private void handleStopRecording() {
        Logger.d("TextureMovieEncoder", "handleStopRecording");
        if (this.encoderReady) {
            // Held frames are drawn only if EGL was set up; otherwise they are discarded by the
            // clear below.
            while (this.holdQueue.size() > 0) {
                drainFrame();
            }
        }
        for (Semaphore semaphore : this.semaphores.values()) {
            if (semaphore != null) {
                Logger.d("TextureMovieEncoder", "handleStopRecording# release semaphore= " + semaphore.hashCode());
                semaphore.release();
            }
        }
        if (this.eglSurface != null) {
            EglSurface surface = this.eglSurface;
            surface.releaseEglSurface();
            // The Surface from EncoderConfig is released only when mReleaseSurface is set; either
            // way the reference is dropped.
            if (surface.mSurface != null) {
                if (surface.mReleaseSurface) {
                    surface.mSurface.release();
                }
                surface.mSurface = null;
            }
            this.eglSurface = null;
        }
        if (this.renderer != null) {
            this.renderer.release();
            this.renderer = null;
        }
        if (this.eglCore != null) {
            this.eglCore.release();
            this.eglCore = null;
        }
        this.encoderReady = false;
        this.holdQueue.clear();
        FboPoolManager.getInstance().releaseAll();
    }

    // frames are held until the encoder is ready; afterwards at most one frame stays queued
    private void handleFrameAvailable(FrameRequest request) {
        Logger.d("TextureMovieEncoder", "handleFrameAvailable->isEncoderReady: " + this.encoderReady);
        // Before setup every real frame is held with no limit, which keeps frames sent ahead of
        // the start message until they can be drawn.
        if (!this.encoderReady && request != null) {
            Logger.d("TextureMovieEncoder", "handleFrameAvailable->add a frame into Queue");
            this.holdQueue.add(request);
            return;
        }
        Logger.d("TextureMovieEncoder", "handleFrameAvailable->mHoldReadFramQueue.size= " + this.holdQueue.size());
        // Worked case: ready, with A, B and C held and D arriving. A and B are drawn (3 → 2 → 1),
        // then D is added, leaving C and D; from then on each new frame draws exactly one older
        // frame.
        while (this.holdQueue.size() >= 2) {
            drainFrame();
        }
        if (request != null) {
            this.holdQueue.add(request);
        }
    }
}
