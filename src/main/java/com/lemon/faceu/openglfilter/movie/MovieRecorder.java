/*
 * Records rendered GL frames and audio into a video file, with encoder setup and teardown on its
 * own HandlerThread. The constructor fixes the output size, starts the thread and queues the init
 * message. That message builds the video and audio writers, then blocks on startLock until
 * startRecord or stopRecord. After startRecord the encoder surface goes to the VideoRenderInput,
 * audio is routed into the AudioWriter, and both writers are added to a MuxerWrapper that starts.
 * onFrameAvailable feeds each texture to the renderer; stopRecord queues stop and quit messages
 * that release everything and end the thread.
 */
package com.lemon.faceu.openglfilter.movie;

import android.graphics.Point;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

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

/**
 * 从GPUImage中读取绘制好的图片数据，写入视频编码器
 */
public final class MovieRecorder implements ISizedVideoRecorder {
    private static final String TAG = "MovieRecorder";
    File outputFile;
    /**
     * Writes the encoded tracks to outputFile; the stop task releases it and sets it to null, and
     * a failing init task only releases it.
     */
    MuxerWrapper movieWriter;
    /**
     * Final encoded size after the constructor's fitting, capping and rounding; the init task
     * reads it for the VideoWriter, and getSize reads it too.
     */
    int mWidth;
    int mHeight;
    /**
     * Thread whose looper runs RecorderHandler; it ends when message 3 quits the looper, which is
     * what waitForThread waits for.
     */
    HandlerThread mThread;
    private RecorderHandler handler;
    /**
     * When set, audio comes from this source and the sink and AudioManager paths are skipped; the
     * stop task releases it and clears it.
     */
    AudioSource audioProcessor;
    /**
     * Second audio path, used only when audioProcessor is null: attached to the AudioWriter on
     * init and detached on stop.
     */
    final AudioDataHandler audioSink;
    /**
     * Receives frames and, once ready, the encoder input surface; the stop task sets it to null
     * after recording ends.
     */
    VideoRenderInput frameRenderer;
    RecoderEventPublisher.RecordType recordType;

    /**
     * Both public constructors pass false; when true, the AudioWriter is still built but is not
     * given to the muxer.
     */
    boolean audioDisabled;

    /**
     * Guards mStarted and mStopped and is the monitor the init task waits on.
     */
    final Object startLock = new Object();
    boolean mStarted = false;
    // Set by stopRecord under startLock, so an init task that has not seen startRecord stops
    // waiting for it.
    boolean mStopped = false;

    /**
     * Values above 1 give a stereo AudioWriter, otherwise mono.
     */
    int channelCount;
    int bitRate;
    /**
     * Created on the recorder thread by the init task and released there, either on the stop path
     * or when stop comes before start.
     */
    AudioWriter audioEncoder;
    VideoWriter videoEncoder;

    /**
     * Clip-space corners as x,y pairs, in the order bottom-left, bottom-right, top-left,
     * top-right.
     */
    static final float[] CUBE_VERTICES = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f
    };
    /**
     * Direct buffers in native byte order, four bytes per float, so GL can read them outside the
     * Java heap.
     */
    final FloatBuffer mGLCubeBuffer;
    final FloatBuffer mGLTextureBuffer;
    final FloatBuffer mGLTextureFlipBuffer;

    /**
     * Forwards the filter to the renderer so recorded frames are drawn through it.
     */
    @Override
    public final void setOutputSink(GPUImageFilter gpuImageFilter) {
        frameRenderer.setRenderConfig(gpuImageFilter);
    }

    /**
     * Sink-based constructor: no AudioSource, 30 as bitRate and two channels; audio goes through
     * audioSink if given, else through the shared AudioManager.
     */
    public MovieRecorder(File outputFile, int inputWidth, int inputHeight, int canvasWidth, int canvasHeight, Rotation rotation,
                         @Nullable AudioDataHandler audioSink, int sizeStrategy, RecoderEventPublisher.RecordType recordType) throws IOException {
        this(outputFile, inputWidth, inputHeight, canvasWidth, canvasHeight, rotation, 30, null, false, audioSink, 2, sizeStrategy, recordType);
    }

    /**
     * AudioSource-based constructor: no sink, so the init task pipes audio from audioSource into
     * the AudioWriter.
     */
    public MovieRecorder(File outputFile, int inputWidth, int inputHeight, int canvasWidth, int canvasHeight, Rotation rotation,
                         int bitRate, @NonNull AudioSource audioSource, int channelCount, int sizeStrategy, RecoderEventPublisher.RecordType recordType) throws IOException {
        this(outputFile, inputWidth, inputHeight, canvasWidth, canvasHeight, rotation, bitRate, audioSource, false, null, channelCount, sizeStrategy, recordType);
    }

    private MovieRecorder(File outputFile, int inputWidth, int inputHeight, int canvasWidth, int canvasHeight, Rotation rotation,
                         int bitRate, AudioSource audioSource, boolean audioDisabled, AudioDataHandler audioSink, int channelCount,
                         int sizeStrategy, RecoderEventPublisher.RecordType recordType) throws IOException {
        this.outputFile = outputFile;
        this.audioSink = audioSink;
        this.audioDisabled = audioDisabled;
        this.bitRate = bitRate;
        this.channelCount = channelCount;
        this.recordType = recordType;

        Logger.d(TAG, "outputFile: " + this.outputFile.getAbsolutePath());
        // The muxer is opened before any encoder exists, so an output path MediaMuxer cannot open
        // throws IOException from the constructor.
        this.movieWriter = new MuxerWrapper(this.outputFile);
        // Strategy 0 keeps the given canvas size; any other value refits the canvas against the
        // preview input size.
        if (sizeStrategy == 0) {
            Logger.i(TAG, "set record size strategy : use gl view size");
        } else {
            Logger.i(TAG, "set record size strategy : depend on preview size");
            // For rotations other than 90 and 270 the input sides are swapped, e.g. 1280x720
            // becomes inputWidth 720 and inputHeight 1280.
            if (rotation != Rotation.ROTATION_90 && rotation != Rotation.ROTATION_270) {
                int temp = inputHeight;
                inputHeight = inputWidth;
                inputWidth = temp;
            }
            // E.g. canvas 1080x2340 with input 720x1280: 2340/1080 ≈ 2.17 > 720/1280 = 0.5625, so
            // width becomes (int)(1080*720/2340) = 332 and height 720.
            if (canvasHeight * 1.0f / canvasWidth > inputWidth * 1.0f / inputHeight) {
                canvasWidth = (int) (canvasWidth * inputWidth * 1.0f / canvasHeight);
                canvasHeight = inputWidth;
            } else {
                // The canvas is no taller in shape than the input here: width is set to
                // inputHeight and height is scaled by inputHeight/canvasWidth.
                canvasHeight = (int) (canvasHeight * inputHeight * 1.0f / canvasWidth);
                canvasWidth = inputHeight;
            }
        }

        // 限制录制尺寸不超过720x1280，保持宽高比
        if (canvasHeight > 1280) {
            // E.g. 1080x2340: width becomes (int)(1080*1280/2340.0) = 590 and height 1280, so the
            // width check below then passes.
            canvasWidth = (int) (canvasWidth * 1280 * 1.0f / canvasHeight);
            canvasHeight = 1280;
        }

        // Checked after the height cap, so a width still over 720 scales the height down again.
        if (canvasWidth > 720) {
            canvasHeight = (int) (canvasHeight * 720 * 1.0f / canvasWidth);
            canvasWidth = 720;
        }

        // 宽高取偶数
        canvasWidth = canvasWidth & 0xfffffffe;
        // Clearing bit 0 rounds down, e.g. 591 becomes 590; sizes are never rounded up.
        canvasHeight = canvasHeight & 0xfffffffe;

        // With alignSizeTo16 both sides round down to a multiple of 16, e.g. 590x1280 becomes
        // 576x1280.
        if (CameraFlags.alignSizeTo16) {
            canvasWidth = canvasWidth & (~15);
            canvasHeight = canvasHeight & (~15);
        }

        this.mWidth = canvasWidth;
        this.mHeight = canvasHeight;

        Logger.i(TAG, "record video, width: %d, height: %d", this.mWidth, this.mHeight);

        // Message 3 quits this thread's looper, so the thread lives until the messages queued by
        // stopRecord have run.
        mThread = new HandlerThread("async_recorder_init");
        mThread.start();
        this.handler = new RecorderHandler(mThread.getLooper());
        // Encoder setup runs on mThread. Message 1 blocks there on startLock until startRecord or
        // stopRecord, so message 2 (stop) and message 3 (quit) queue behind it and cannot run first.
        this.handler.sendEmptyMessage(1);

        this.frameRenderer = new VideoRenderInput();
        // The renderer draws at the final encoded size, the same mWidth and mHeight the
        // VideoWriter is built with.
        this.frameRenderer.setSize(canvasWidth, canvasHeight);
        // A null audioSource leaves audioProcessor null, which selects the sink or AudioManager
        // path in the init task.
        if (audioSource != null) {
            this.audioProcessor = audioSource;
        }

        mGLCubeBuffer = ByteBuffer.allocateDirect(CUBE_VERTICES.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        // position(0) rewinds after put so readers start at the first vertex.
        mGLCubeBuffer.put(CUBE_VERTICES).position(0);
        mGLTextureBuffer = ByteBuffer.allocateDirect(TextureCoords.TEXTURE_NO_ROTATION.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        mGLTextureBuffer.put(TextureCoords.TEXTURE_NO_ROTATION).position(0);
        // Texture coordinates from TextureCoords.getRotation for NORMAL with true as its second
        // argument; onFrameAvailable passes these, not mGLTextureBuffer.
        float[] textureVertices = TextureCoords.getRotation(Rotation.NORMAL, true);
        mGLTextureFlipBuffer = ByteBuffer.allocateDirect(textureVertices.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        mGLTextureFlipBuffer.put(textureVertices).position(0);
    }


    @Override
    public final File getOutputFile() {
        return this.outputFile;
    }

    @Override
    public final void startRecord() {
        // Recording is enabled before the init task in message 1 wakes, as that task only hands
        // the encoder surface on while recording is enabled. mStarted is set under startLock and
        // notifyAll wakes it.
        this.frameRenderer.setRecordingEnabled(true);
        synchronized (this.startLock) {
            this.mStarted = true;
            this.startLock.notifyAll();
        }
        // Only the AudioSource is started here; the sink and AudioManager paths begin when the
        // init task hands them the AudioWriter.
        if (this.audioProcessor != null) {
            this.audioProcessor.start();
        }
    }

    @Override
    public final synchronized void stopRecord() {
        // Disabling recording first stops frames from reaching the encoder before teardown is
        // queued.
        this.frameRenderer.setRecordingEnabled(false);
        // Drops message 1 if it has not begun, so no encoders are built; the null checks in the
        // stop task cover that case.
        this.handler.removeMessages(1);
        // An init task already running is woken; without a start it ends without recording.
        synchronized (this.startLock) {
            this.mStopped = true;
            this.startLock.notifyAll();
        }
        RecorderHandler stopMsg = this.handler;
        // Stop, then quit: the handler runs them in order after any running init task, so the
        // looper ends only after cleanup.
        stopMsg.sendEmptyMessage(2);
        stopMsg.sendEmptyMessage(3);
    }

    /**
     * Blocks the caller until the recorder thread ends, which happens once message 3 quits its
     * looper; an interrupt ends the wait early and is ignored.
     */
    public final void waitForThread() {
        if (this.mThread != null) {
            try {
                this.mThread.join();
            } catch (InterruptedException ignored) {
            }
        }
    }

    @Override
    public final Semaphore onFrameAvailable(int oesTextureId, long timestamp, boolean updateFrame) {
        // frameRenderer becomes null after the stop task runs, so callers must handle a null
        // semaphore. It is read once, as the stop task may null it between check and use.
        VideoRenderInput renderer = frameRenderer;
        if (renderer != null) {
            Logger.d(TAG, "MovieRecorder#onFrameAvailable");
            return renderer.onFrameAvailable(oesTextureId, timestamp, mGLCubeBuffer, mGLTextureFlipBuffer);
        }
        return null;
    }

    @Override
    public final Point getSize() {
        // A new Point on each call, holding the size after all constructor adjustments.
        return new Point(this.mWidth, this.mHeight);
    }

    /**
     * Runs on mThread: message 1 builds the encoders and starts muxing, 2 tears down, 3 quits the
     * looper, and any other value goes to Handler's default.
     */
    final class RecorderHandler extends Handler {
        private RecorderHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(Message message) {
            final int msgWhat = message.what;
            switch (msgWhat) {
                case 1:
                    MovieRecorder recorder = MovieRecorder.this;
                    try {
                        // The encoders are built before the wait, so they are ready when
                        // startRecord arrives; any exception goes to the catch, which releases the
                        // muxer.
                        recorder.videoEncoder = new VideoWriter(recorder.mWidth, recorder.mHeight,
                                MediaConfig.largeBufferSize, recorder.bitRate);
                        // Audio is fixed at 44100 Hz, with two channels when channelCount is above
                        // 1, else one.
                        recorder.audioEncoder = new AudioWriter(44100, recorder.channelCount > 1 ? 2 : 1);
                        synchronized (recorder.startLock) {
                            // The flags are checked under the lock, so a startRecord or stopRecord
                            // that ran before this point is seen and the wait is skipped.
                            if (!recorder.mStarted && !recorder.mStopped) {
                                try {
                                    Logger.i(TAG, "onEncoderReady: wait call startRecord");
                                    recorder.startLock.wait();
                                } catch (InterruptedException ignored) {
                                }
                            }
                        }
                        // Stopped before any start: the encoders are released and the muxer never
                        // starts.
                        if (!recorder.mStarted) {
                            recorder.videoEncoder.release();
                            recorder.audioEncoder.release();
                            break;
                        }
                        // The surface is published and handed to the renderer before the muxer
                        // starts.
                        RecoderEventPublisher.publishEncoderReady(recorder.videoEncoder.inputSurface);
                        if (recorder.frameRenderer != null) {
                            recorder.frameRenderer.onRecorderReady(recorder.videoEncoder.inputSurface);
                        }
                        Logger.i(TAG, "initEncoderTask: " + (recorder.audioProcessor == null) + ", " + (recorder.audioSink == null));
                        // Exactly one audio path feeds the AudioWriter: the AudioSource, else the
                        // sink, else the shared AudioManager recording.
                        if (recorder.audioProcessor != null) {
                            recorder.audioProcessor.addAudioPipe(recorder.audioEncoder);
                            recorder.audioProcessor.requestStop();
                        } else if (recorder.audioSink != null) {
                            recorder.audioSink.attach(recorder.audioEncoder);
                        } else {
                            AudioManager.getInstance().startRecording(recorder.audioEncoder);
                        }
                        // Video is added first, so the write thread waits for its format before
                        // the audio one; no source can be added once start runs.
                        recorder.movieWriter.addSource(recorder.videoEncoder);
                        if (!recorder.audioDisabled) {
                            recorder.movieWriter.addSource(recorder.audioEncoder);
                        }
                        recorder.movieWriter.start();
                        break;
                    } catch (Exception e) {
                        recorder.movieWriter.release();
                        Logger.e(TAG, "initEncoderTask exception occurred, " + e);
                        break;
                    }
                case 2:
                    recorder = MovieRecorder.this;
                    Logger.i(TAG, "stopRecorderTask enter");
                    // Cleanup runs only after startRecord; otherwise only the muxer is released and
                    // messages 2 and 3 end the thread.
                    if (recorder.mStarted) {
                        synchronized (recorder.startLock) {
                            recorder.mStarted = false;
                        }
                        Logger.i(TAG, "stopEncoderTask: " + (recorder.audioProcessor == null) + ", " + (recorder.audioSink == null));
                        // Audio input is detached along the same three paths chosen at init before
                        // the muxer and encoders are released.
                        if (recorder.audioProcessor != null) {
                            recorder.audioProcessor.release();
                            recorder.audioProcessor = null;
                        } else if (recorder.audioEncoder != null) {
                            if (recorder.audioSink != null) {
                                recorder.audioSink.detach(recorder.audioEncoder);
                            } else {
                                // 停止共享的录音及变声
                                AudioManager audioManager = AudioManager.getInstance();
                                // Shared fetcher teardown for the AudioManager path, with each
                                // step under its own lock.
                                if (audioManager.audioFetcher != null) {
                                    AudioFileFetcher fetcher = audioManager.audioFetcher;
                                    synchronized (fetcher.callbackLock) {
                                        fetcher.dataCallback = null;
                                    }
                                    if (fetcher.dataHandler != null) {
                                        AudioFileFetcher.AudioStreamWriter task;
                                        synchronized (fetcher.stateLock) {
                                            // The writer and buffer stored under this fixed key
                                            // are the ones stopped; notifyAll wakes threads
                                            // waiting on stateLock once the flag is set and the
                                            // key leaves playing.
                                            task = fetcher.writers.get(19940413);
                                            if (task != null) {
                                                task.stopRequested = true;
                                            }
                                            fetcher.playing.delete(19940413);
                                            fetcher.stateLock.notifyAll();
                                        }
                                        // Called outside stateLock; task may be null here.
                                        fetcher.dataHandler.detach(task);
                                        synchronized (fetcher.bufferLock) {
                                            AudioFileFetcher.AudioBuffer reader = fetcher.buffers.get(19940413);
                                            if (reader != null) {
                                                // Rewinds the buffer's write position to 0, and
                                                // notifyAll wakes threads waiting on bufferLock.
                                                reader.writeOffset = 0;
                                            }
                                            fetcher.bufferLock.notifyAll();
                                        }
                                        Logger.i("AudioFileFetcher", "stop voice change");
                                    }
                                    Logger.i("AudioManager", "stop record");
                                }
                            }
                        }
                        // Teardown order: renderer off, then the muxer is released, which joins
                        // its write thread, then the encoders, so the encoders go only after the
                        // last drain.
                        recorder.frameRenderer.setRecordingEnabled(false);
                        if (recorder.movieWriter != null) {
                            recorder.movieWriter.release();
                            recorder.movieWriter = null;
                        }
                        if (recorder.audioEncoder != null) {
                            recorder.audioEncoder.release();
                            recorder.audioEncoder = null;
                        }
                        if (recorder.videoEncoder != null) {
                            recorder.videoEncoder.release();
                            recorder.videoEncoder = null;
                        }
                        // With frameRenderer null, later onFrameAvailable calls return null.
                        recorder.frameRenderer = null;
                        RecoderEventPublisher.publishEncoderStop(recorder.recordType);
                        Logger.i(TAG, "movieRecorder stop succeed!");
                        break;
                    }
                    // Stopped before any start: only the muxer is released here and set to null.
                    if (recorder.movieWriter != null) {
                        recorder.movieWriter.release();
                        recorder.movieWriter = null;
                    }
                    break;
                case 3:
                    // Quitting the looper ends mThread so waitForThread returns; it is queued
                    // after message 2, so it runs after cleanup.
                    if (MovieRecorder.this.mThread != null) {
                        MovieRecorder.this.mThread.getLooper().quit();
                        break;
                    }
                    break;
                default:
                    super.handleMessage(message);
                    break;
            }

        }
    }
}
