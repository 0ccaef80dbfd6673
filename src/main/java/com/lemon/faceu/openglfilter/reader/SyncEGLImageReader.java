/*
 * Reads rendered textures back into CPU memory and hands the pixels to a FrameCallback on a
 * dedicated Looper thread. onFrameAvailable runs on the caller's thread, where binding the texture
 * needs its GL context current. It queues each frame and, once five are queued, reads the oldest
 * through a per-texture graphic buffer into one of three direct ByteBuffers, all under bufferLock.
 * The filled buffer travels to the reader thread in a message, is passed to the callback there and
 * then goes back to freeBuffers. startRecording must run first to start that thread and set the
 * size; stopRecording ends the loop and waits, and the thread destroys every graphic buffer before
 * exiting.
 */
package com.lemon.faceu.openglfilter.reader;

import android.annotation.TargetApi;
import android.opengl.EGLContext;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;

import com.lemon.faceu.openglfilter.core.GlCubeData;
import com.lemon.faceu.openglfilter.gpuimage.util.TextureBinder;
import com.lemon.faceu.sdk.utils.Logger;
import com.lm.camerabase.utils.CameraFlags;
import com.lm.components.utils.DirUtils;
import com.lemon.media.widget.GraphicNativeUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.locks.ReentrantLock;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public final class SyncEGLImageReader implements ImageReader, Runnable {

    /**
     * Pool of three pixel buffers created by the first queued frame; an ArrayBlockingQueue because
     * the caller's thread takes buffers while the reader thread returns them.
     */
    Queue<ByteBuffer> freeBuffers;
    /**
     * Frames not yet read, oldest first; onFrameAvailable reads and writes it under bufferLock.
     */
    final Queue<PendingFrame> pendingFrames;
    /**
     * Native buffer slot per texture id, created on the first read of that texture and destroyed
     * by run after the loop ends; guarded by bufferLock.
     */
    Map<Integer, GraphicBufferSlot> graphicBuffers;
    /**
     * Serialises frame reads against the handler being cleared and the graphic buffers being
     * destroyed.
     */
    private final ReentrantLock bufferLock;
    /**
     * Guards mRunning, ready and handler for the start handshake.
     */
    private final Object lock;
    private boolean mRunning;
    private volatile ReaderHandler handler;
    private boolean ready;
    /**
     * Set by startRecording once the thread is running; sizes every pixel buffer and graphic
     * buffer.
     */
    int mWidth;
    int mHeight;
    ImageReader.FrameCallback frameCallback;

    static final class PendingFrame {
        int textureId;
        long timestamp;
        boolean needsFlip;
        long startTime;
    }

    /**
     * bufferId stays 0 until a native buffer exists; graphicBuffer keeps the reflected Java object
     * reachable while its native pointer is wrapped.
     */
    static final class GraphicBufferSlot {
        long bufferId = 0L;
        Object graphicBuffer;
    }

    /**
     * Dispatches on the reader thread and holds the reader weakly, so messages for a collected
     * reader are logged and dropped.
     */
    static final class ReaderHandler extends Handler {
        private WeakReference<SyncEGLImageReader> readerRef;

        public ReaderHandler(SyncEGLImageReader reader) {
            this.readerRef = new WeakReference<SyncEGLImageReader>(reader);
        }

        @Override
        public final void handleMessage(Message msg) {
            int what = msg.what;
            Object obj = msg.obj;
            SyncEGLImageReader reader = this.readerRef.get();
            if (reader == null) {
                Logger.w("SyncEGLImageReader", "reader is null");
                return;
            }
            switch (what) {
                // Sent first by stopRecording and handled as a no-op.
                case 1:
                    return;
                case 2: {
                    // Normal frame: the callback gets the pixels with the current width and height
                    // on this thread, then the buffer is returned so onFrameAvailable can reuse
                    // it.
                    FrameData frameData = (FrameData) obj;
                    if (reader.frameCallback != null) {
                        reader.frameCallback.onVideoData(frameData.timestamp, frameData.pixels, reader.mWidth, reader.mHeight);
                    }
                    if (GlCubeData.DEBUG) {
                        Logger.d("SyncEGLImageReader",
                                "frame entire cost: " + (System.currentTimeMillis() - frameData.startTime));
                    }
                    reader.freeBuffers.add(frameData.pixels);
                    return;
                }
                case 3:
                    // frame read right after its graphic buffer was created: only hand the buffer back
                    reader.freeBuffers.add(((FrameData) obj).pixels);
                    return;
                case 4: {
                    // No frame message is sent once the handler is cleared under the buffer lock.
                    // Frame messages already queued are still handled before the loop ends.
                    reader.bufferLock.lock();
                    // Because the handler is cleared under bufferLock, an onFrameAvailable already
                    // holding the lock finishes its send first, and any later call sees null and
                    // returns.
                    reader.handler = null;
                    reader.bufferLock.unlock();
                    Looper myLooper = Looper.myLooper();
                    if (myLooper != null) {
                        myLooper.quitSafely();
                        return;
                    }
                    return;
                }
                default:
                    // Unknown codes throw, which ends the reader thread.
                    throw new RuntimeException("Unhandled msg what=".concat(String.valueOf(what)));
            }
        }
    }

    /**
     * Carries one read-back frame from the caller's thread to the reader thread; pixels is a
     * freeBuffers entry or its reallocated replacement.
     */
    static final class FrameData {
        ByteBuffer pixels;
        boolean needsFlip;
        long timestamp;
        long startTime;
    }


    public SyncEGLImageReader() {
        this.lock = new Object();
        this.mRunning = false;
        this.pendingFrames = new LinkedList<PendingFrame>();
        this.graphicBuffers = new HashMap<Integer, GraphicBufferSlot>();
        this.bufferLock = new ReentrantLock();
    }

    /**
     * Starts the reader thread, waits for its handler and then records the size; eglContext is not
     * used here. A second call while running returns early and leaves the size unchanged.
     */
    @Override
    public final void startRecording(EGLContext eglContext, int width, int height) {
        Logger.d("SyncEGLImageReader", "startRecording");
        synchronized (this.lock) {
            if (this.mRunning) {
                Logger.w("SyncEGLImageReader", "thread already running");
                return;
            }
            this.mRunning = true;
            new Thread(this, "SyncEGLImageReader").start();
            // wait until the reader thread has created its handler
            while (!this.ready) {
                try {
                    this.lock.wait();
                } catch (InterruptedException e) {
                }
            }
        }
        this.mWidth = width;
        this.mHeight = height;
    }

    /**
     * Posts the no-op and quit codes, then, while the thread is marked running, blocks until it
     * finishes, which includes destroying the graphic buffers; an interrupt ends the wait early
     * with only a log.
     */
    @Override
    public final void stopRecording() {
        Logger.d("SyncEGLImageReader", "stopRecording");
        if (this.handler != null) {
            ReaderHandler reader = this.handler;
            Logger.d("SyncEGLImageReader", "stopRecording run");
            // The thread is taken from the handler's looper now, because run sets handler to null
            // once the loop ends.
            Thread thread = reader.getLooper().getThread();
            reader.sendMessage(reader.obtainMessage(1));
            reader.sendMessage(reader.obtainMessage(4));
            if (this.mRunning) {
                DirUtils.ElapsedTimer elapsed = new DirUtils.ElapsedTimer();
                try {
                    thread.join();
                } catch (InterruptedException e) {
                    Logger.e("SyncEGLImageReader", "thread interrupt failed");
                }
                Logger.d("SyncEGLImageReader", "stopRecording cost: " + elapsed.getElapsedMillis());
            }
        }
    }

    @Override
    public final void setFrameCallback(ImageReader.FrameCallback frameCallback) {
        this.frameCallback = frameCallback;
    }

    /**
     * Returns null if the thread is not ready, the handler is gone, the timestamp is zero or stop
     * has begun. Otherwise it returns a new semaphore with one permit, so an acquire never blocks:
     * any read has already finished inside this call.
     */
    @Override
    public final Semaphore onFrameAvailable(int textureId, long timestamp, boolean needsFlip) {
        synchronized (this.lock) {
            if (!this.ready) {
                return null;
            }
        }
        ReaderHandler handler = this.handler;
        if (handler == null) {
            return null;
        }
        if (timestamp == 0L) {
            Logger.w("SyncEGLImageReader", "got SurfaceTexture with timestamp of zero");
            return null;
        }
        this.bufferLock.lock();
        // Checked again under the lock because the quit code may have cleared the handler since
        // the first check.
        if (this.handler == null) {
            this.bufferLock.unlock();
            return null;
        }
        // id serves only as the start time for the debug timing.
        long id = System.currentTimeMillis();
        PendingFrame pf = new PendingFrame();
        pf.textureId = textureId;
        pf.timestamp = timestamp;
        pf.needsFlip = needsFlip;
        if (GlCubeData.DEBUG) {
            pf.startTime = System.currentTimeMillis();
        }
        this.pendingFrames.add(pf);
        // Each buffer holds width × height × 4 bytes, so 1280×720 gives 3,686,400 bytes.
        if (this.freeBuffers == null) {
            this.freeBuffers = new ArrayBlockingQueue<ByteBuffer>(3);
            for (int i = 0; i < 3; i++) {
                ByteBuffer pixels = ByteBuffer.allocateDirect(this.mWidth * this.mHeight * 4);
                this.freeBuffers.add(pixels);
            }
        }
        // a frame is read back once four newer frames are queued behind it
        if (this.pendingFrames.size() == 5) {
            // Worked case: F5 brings the queue to five, so F1 is taken and read, leaving four;
            // each later frame again reaches five and reads one, so reads trail the newest frame
            // by four.
            PendingFrame peek = this.pendingFrames.poll();
            if (peek != null) {
                // When all three buffers are still out with the callback, none is free and the
                // polled frame is dropped without a read.
                ByteBuffer byteBuffer = this.freeBuffers.poll();
                if (byteBuffer != null) {
                    GraphicBufferSlot slot = this.graphicBuffers.get(peek.textureId);
                    boolean created;
                    // The first read of a texture id makes its slot. With the reflection flag the
                    // Java GraphicBuffer is created and its native pointer wrapped, and a pointer
                    // of 0 leaves the id at 0; otherwise the native side creates the buffer
                    // directly.
                    if (slot == null) {
                        slot = new GraphicBufferSlot();
                        int w0 = this.mWidth;
                        int h0 = this.mHeight;
                        if (CameraFlags.useGraphicBufferReflection) {
                            Pair<Long, Object> ret0 = createGraphicBuffer(w0, h0);
                            if (0L != ret0.first.longValue()) {
                                slot.bufferId = GraphicNativeUtils.wrapGraphicBuffer(w0, h0, ret0.first);
                                slot.graphicBuffer = ret0.second;
                            }
                        } else {
                            slot.bufferId = GraphicNativeUtils.initGraphicBuffer(w0, h0);
                        }
                        Logger.i("SyncEGLImageReader", "init GrpahicBuffer, directId: " + slot.bufferId);
                        this.graphicBuffers.put(peek.textureId, slot);
                        Logger.d("SyncEGLImageReader", "init GraphicBuffer, width: %d, height: %d", this.mWidth, this.mHeight);
                        created = true;
                    } else {
                        created = false;
                    }
                    // A buffer whose capacity no longer matches width × height × 4 is replaced by
                    // a new one, which then joins the pool when it comes back.
                    if (byteBuffer.capacity() != this.mWidth * this.mHeight * 4) {
                        byteBuffer = ByteBuffer.allocateDirect(this.mWidth * this.mHeight * 4);
                        Logger.d("SyncEGLImageReader", "alloc buffer");
                    }
                    long readTime = System.currentTimeMillis();
                    // The texture is bound only around the native read and unbound right after.
                    TextureBinder.bindTexture(3553, peek.textureId);
                    int w1 = this.mWidth;
                    int h1 = this.mHeight;
                    // With a zero bufferId nothing is read into the buffer, yet the frame is still
                    // sent.
                    if (slot.bufferId != 0L) {
                        GraphicNativeUtils.readGraphicBuffer(slot.bufferId, byteBuffer, w1, h1);
                    }
                    TextureBinder.bindTexture(3553, 0);
                    if (GlCubeData.DEBUG) {
                        Logger.d("SyncEGLImageReader", "read cost: " + (System.currentTimeMillis() - readTime));
                    }
                    FrameData data = new FrameData();
                    data.pixels = byteBuffer;
                    data.timestamp = peek.timestamp;
                    data.needsFlip = peek.needsFlip;
                    data.startTime = peek.startTime;
                    // Code 3 for a freshly made slot means the first frame of each texture id
                    // never reaches the callback.
                    if (created) {
                        handler.sendMessage(handler.obtainMessage(3, data));
                    } else {
                        handler.sendMessage(handler.obtainMessage(2, data));
                    }
                }
            }
        }
        this.bufferLock.unlock();
        if (GlCubeData.DEBUG) {
            Logger.d("SyncEGLImageReader", "total read cost: " + (System.currentTimeMillis() - id));
        }
        return new Semaphore(1);
    }

    /**
     * The next read waits until five frames are queued again.
     */
    @Override
    public final void clearPending() {
        this.pendingFrames.clear();
    }

    /**
     * Body of the reader thread: publishes the handler under lock and wakes startRecording, loops
     * until the quit code, resets state, then destroys the graphic buffers.
     */
    @Override
    public final void run() {
        Logger.i("SyncEGLImageReader", "Encoder thread enter");
        Looper.prepare();
        synchronized (this.lock) {
            this.handler = new ReaderHandler(this);
            this.ready = true;
            this.lock.notify();
        }
        Looper.loop();
        synchronized (this.lock) {
            this.mRunning = false;
            this.ready = false;
            this.handler = null;
        }
        // Taken after handler is null, so onFrameAvailable cannot add a slot during destruction:
        // under this lock it sees null and returns.
        this.bufferLock.lock();
        for (GraphicBufferSlot buffer : this.graphicBuffers.values()) {
            if (buffer.bufferId != 0L) {
                Logger.i("SyncEGLImageReader", "destroy graphic bufferId: " + buffer.bufferId);
                long bufferId = buffer.bufferId;
                // bufferId is zeroed before the native destroy, and with the reflection flag the
                // Java object is dropped with it.
                buffer.bufferId = 0L;
                if (CameraFlags.useGraphicBufferReflection) {
                    buffer.graphicBuffer = null;
                }
                GraphicNativeUtils.destroyGraphicBuffer(bufferId);
            }
        }
        this.graphicBuffers.clear();
        this.bufferLock.unlock();
        Logger.i("SyncEGLImageReader", "Encoder thread exiting");
    }

    // creates an android.view.GraphicBuffer by reflection and returns its native pointer with the object
    private static Pair<Long, Object> createGraphicBuffer(int width, int height) {
        long mNativeObject = 0L;
        Object graphicBuffer = null;
        try {
            // mNativeObject stays 0 if any step throws before it is read, and the caller checks
            // only that value.
            Class<?> graphicBufferClass = Class.forName("android.view.GraphicBuffer");
            graphicBuffer = graphicBufferClass.getMethod("create", int.class, int.class, int.class, int.class)
                    .invoke(null, width, height, 2, 3);
            // Every declared field is made accessible while scanning for mNativeObject, the
            // pointer the caller wraps.
            Field[] fields = graphicBufferClass.getDeclaredFields();
            for (int i = 0; i < fields.length; i++) {
                fields[i].setAccessible(true);
                if ("mNativeObject".equals(fields[i].getName())) {
                    mNativeObject = (Long) fields[i].get(graphicBuffer);
                }
            }
            Logger.d("SyncEGLImageReader", "graphicBuffer : ".concat(String.valueOf(graphicBuffer)));
        } catch (Throwable th) {
            Logger.e("SyncEGLImageReader", "can't create GraphicBuffer using Reflection", th);
        }
        return new Pair<Long, Object>(mNativeObject, graphicBuffer);
    }
}
