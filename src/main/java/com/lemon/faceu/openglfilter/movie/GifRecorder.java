/*
 * Records rendered frames into a 5 fps video through VideoWriter and MuxerWrapper, at a square
 * size taken from the shorter side of the frame. The constructor fixes the size, builds the muxer
 * and render input, and posts an init task to its own handler thread. That task creates the
 * encoder and waits in onEncoderReady until startRecord or stopRecord is called. After a start,
 * the encoder's input surface goes to the render input and the muxer starts; onFrameAvailable then
 * throttles textures and passes them on with evenly spaced times. stopRecord wakes the init task
 * and queues release and thread shutdown.
 */
package com.lemon.faceu.openglfilter.movie;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.lemon.faceu.openglfilter.encoder.VideoRenderInput;
import com.lemon.faceu.openglfilter.gpuimage.config.GPUImageFilter;
import com.lemon.faceu.openglfilter.gpuimage.util.TextureCoords;
import com.lemon.faceu.sdk.utils.Logger;
import com.lm.camerabase.common.Rotation;
import com.lm.camerabase.utils.CameraFlags;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.concurrent.Semaphore;

public final class GifRecorder implements IVideoRecorder {
    int mWidth;
    int mHeight;
    File outputFile;
    int frameRate;
    long minFrameIntervalNs;
    long frameDurationNs;
    /**
     * Set to -1 by startRecord until a frame arrives; onFrameAvailable measures the gap to each
     * frame's timestamp from it.
     */
    long lastFrameTime;
    long presentationTime;
    int frameCount;
    private GifRecorderHandler handler;
    HandlerThread mHandlerThread;
    boolean mStarted = false;
    // Set by stopRecord under lock, so an init task that has not seen startRecord stops waiting
    // for it.
    boolean mStopped = false;
    /**
     * Guards mStarted and mStopped, and is the monitor the init task waits on.
     */
    final Object lock = new Object();
    MuxerWrapper muxer;
    VideoWriter videoEncoder;
    VideoRenderInput filter;

    private GifRecorder(File file, int height, int width, Rotation rotation, byte unused) throws IOException {
        this.outputFile = file;
        Logger.d("GifRecoder", "outputFile: " + this.outputFile.getAbsolutePath());
        this.muxer = new MuxerWrapper(this.outputFile);
        this.frameRate = 5;
        // Both values are one second divided by frameRate, so 200 ms at 5 fps. The first is the
        // minimum gap between kept input frames; the second is the fixed step added to
        // presentationTime for each kept frame.
        this.minFrameIntervalNs = 1000000000L / this.frameRate;
        this.frameDurationNs = 1000000000L / this.frameRate;
        // the first size is the width unless the frame is rotated by 90 or 270 degrees
        if (rotation != Rotation.ROTATION_90 && rotation != Rotation.ROTATION_270) {
            // The public constructor passes its arguments in the other order. This swap therefore
            // restores the caller's width and height for 0 or 180 degrees; for 90 or 270 degrees
            // they stay exchanged.
            int tmp = width;
            width = height;
            height = tmp;
        }

        // make the output square using the shorter side
        if (1.0F > height * 1.0F / width) {
            width = (int) (height * 480 * 1.0F / 480.0F);
        } else {
            height = (int) (width * 480 * 1.0F / 480.0F);
        }

        // & -2 clears the lowest bit so each side is even; & -16 rounds down to a multiple of 16,
        // so 1080 becomes 1072.
        int alignedWidth = width & -2;
        int alignedHeight = height & -2;
        if (CameraFlags.alignSizeTo16) {
            alignedWidth &= -16;
            alignedHeight &= -16;
        }

        this.mWidth = alignedWidth;
        this.mHeight = alignedHeight;
        this.mHandlerThread = new HandlerThread("async_gif_recorder_init");
        this.mHandlerThread.start();
        this.handler = new GifRecorderHandler(this.mHandlerThread.getLooper(), (byte) 0);
        // Encoder creation runs on the handler thread and then blocks there until startRecord or
        // stopRecord is called.
        this.handler.sendEmptyMessage(1);
        this.filter = new VideoRenderInput();
        this.filter.setSize(alignedWidth, alignedHeight);
        // Direct, native-order float buffers at 4 bytes per float, with position reset to 0 so
        // reads start at the first value.
        this.mGLCubeBuffer = ByteBuffer.allocateDirect(CUBE.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        this.mGLCubeBuffer.put(CUBE).position(0);
        this.mGLTextureBuffer = ByteBuffer.allocateDirect(TextureCoords.TEXTURE_NO_ROTATION.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        this.mGLTextureBuffer.put(TextureCoords.TEXTURE_NO_ROTATION).position(0);
        float[] flipCoords = TextureCoords.getRotation(Rotation.NORMAL, true);

        this.mGLTextureFlipBuffer = ByteBuffer.allocateDirect(flipCoords.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        this.mGLTextureFlipBuffer.put(flipCoords).position(0);
    }

    public GifRecorder(File file, int width, int height, Rotation rotation) throws IOException {
        // Passes width and height into the private constructor's height and width slots in that
        // order; the swap there accounts for this.
        this(file, width, height, rotation, (byte) 0);
    }

    @Override
    public final File getOutputFile() {
        return this.outputFile;
    }

    @Override
    public final void setOutputSink(GPUImageFilter filter) {
        this.filter.setRenderConfig(filter);
    }

    @Override
    public final void startRecord() {
        // Recording is enabled before the init task wakes, as only then does it hand the encoder
        // surface on.
        this.filter.setRecordingEnabled(true);
        synchronized (this.lock) {
            this.mStarted = true;
            this.lock.notifyAll();
        }

        // Resetting the counters lets the first two frames after a start through, whatever their
        // timestamps.
        this.lastFrameTime = -1L;
        this.presentationTime = 0L;
        this.frameCount = 0;
    }

    @Override
    public final synchronized void stopRecord() {
        this.filter.setRecordingEnabled(false);
        // An init message that has not begun is dropped, so no encoder is created.
        this.handler.removeMessages(1);
        // An init task already running is woken; without a start it ends without recording.
        synchronized (this.lock) {
            this.mStopped = true;
            this.lock.notifyAll();
        }
        // Release (2) is queued before the looper quit (3). Both run only after any init task in
        // progress has returned, since they share one looper.
        this.handler.sendEmptyMessage(2);
        this.handler.sendEmptyMessage(3);
    }

    @Override
    public final Semaphore onFrameAvailable(int textureId, long timestampNs, boolean flag) {
        // drop frames arriving faster than the gif frame rate
        if (this.frameCount >= 2 && this.lastFrameTime != -1L
                && timestampNs - this.lastFrameTime < this.minFrameIntervalNs) {
            return null;
        }

        // Output time ignores the real timestamp and steps by 200 ms per kept frame, so the nth
        // kept frame is at n * 200 ms; a null return means the frame was not rendered.
        this.lastFrameTime = timestampNs;
        this.presentationTime += this.frameDurationNs;
        ++this.frameCount;
        // Read once, as the stop task may null it between check and use.
        VideoRenderInput renderer = this.filter;
        return renderer != null ? renderer.onFrameAvailable(textureId, this.presentationTime, this.mGLCubeBuffer, this.mGLTextureFlipBuffer) : null;
    }

    /**
     * Runs on the handler thread right after the encoder is built.
     */
    final void onEncoderReady() {
        synchronized (this.lock) {
            if (!this.mStarted && !this.mStopped) {
                try {
                    Logger.i("GifRecoder", "onEncoderReady: wait call startRecord");
                    // A single wait without a loop; an interrupt or spurious wakeup without
                    // startRecord ends the task as a stop does.
                    this.lock.wait();
                } catch (InterruptedException e) {
                }
            }
        }
        // Stopped before any start: the encoder is released and the muxer never starts.
        if (!this.mStarted) {
            this.videoEncoder.release();
            return;
        }

        // The input surface is announced and handed to the render input before the muxer starts
        // with this encoder as its source.
        RecoderEventPublisher.publishEncoderReady(this.videoEncoder.inputSurface);
        if (this.filter != null) {
            this.filter.onRecorderReady(this.videoEncoder.inputSurface);
        }

        this.muxer.addSource(this.videoEncoder);
        this.muxer.start();
    }

    /**
     * Corners of the full clip-space square, as x, y pairs.
     */
    static final float[] CUBE = new float[]{-1.0F, -1.0F, 1.0F, -1.0F, -1.0F, 1.0F, 1.0F, 1.0F};
    final FloatBuffer mGLCubeBuffer;
    final FloatBuffer mGLTextureBuffer;
    final FloatBuffer mGLTextureFlipBuffer;

    /**
     * Runs init (1), release (2) and looper quit (3) in order on the recorder's own thread.
     */
    final class GifRecorderHandler extends Handler {
        private GifRecorderHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(Message message) {
            switch (message.what) {
            case 1: {
                GifRecorder recorder = GifRecorder.this;

                try {
                    Logger.i("GifRecoder", "record video, width: %d, height: %d", recorder.mWidth, recorder.mHeight);
                    // If building the encoder fails, the muxer is released and the failure is
                    // rethrown on the handler thread.
                    recorder.videoEncoder = new VideoWriter(recorder.mWidth, recorder.mHeight, 5242880, recorder.frameRate);
                    recorder.onEncoderReady();
                    break;
                } catch (Exception e) {
                    recorder.muxer.release();
                    throw new RuntimeException("create mediacode failed, " + e);
                }
            }
            case 2: {
                GifRecorder recorder = GifRecorder.this;
                // If recording never started, only the muxer is released here; the init task has
                // then released its encoder itself.
                if (recorder.mStarted) {
                    synchronized (recorder.lock) {
                        // Cleared under lock, so a later check of mStarted sees the stop.
                        recorder.mStarted = false;
                    }

                    if (recorder.filter != null) {
                        recorder.filter.setRecordingEnabled(false);
                        recorder.filter = null;
                    }

                    if (recorder.muxer != null) {
                        recorder.muxer.release();
                        recorder.muxer = null;
                    }

                    if (recorder.videoEncoder != null) {
                        recorder.videoEncoder.release();
                        recorder.videoEncoder = null;
                    }

                    RecoderEventPublisher.publishEncoderStop(RecoderEventPublisher.RecordType.GIF);
                    Logger.i("GifRecoder", "movieRecorder stop succeed!");
                } else if (recorder.muxer != null) {
                    recorder.muxer.release();
                    recorder.muxer = null;
                }
                break;
            }
            case 3:
                // Quitting ends the thread, and any messages still queued after this are not
                // handled.
                if (GifRecorder.this.mHandlerThread != null) {
                    GifRecorder.this.mHandlerThread.getLooper().quit();
                }
                break;
            default:
                super.handleMessage(message);
            }

        }

        GifRecorderHandler(Looper looper, byte unused) {
            this(looper);
        }
    }
}
