/*
 * Re-renders a video file through GPU filters and an effect engine on a dedicated thread, then
 * encodes the result with the file's audio, or with generated silence, into a new file. start
 * creates a HandlerThread whose ReRecordHandler drives a message loop. Message 0 opens the
 * demuxer, an offscreen EGL context, the recorder and the filters. Message 3 pulls the next audio
 * and video frames into one shared FrameBuffers slot, then 6 forwards audio, 4 runs face detection
 * and 2 draws a frame, and each of these posts 3 again to keep the loop going. Only frames with
 * pts from startTime up to startTime plus duration reach the recorder. Message 1 tears everything
 * down and quits the thread, either after cancel or once both tracks are done, and ComposeCallback
 * reports the outcome.
 */
package com.sollanor.fuport.decorate.mediaplayer;

import android.opengl.GLES20;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;

import com.sollanor.fuport.AppBridge;
import com.sollanor.fuport.common.ffmpeg.FFmpegBaseDecoder;
import com.sollanor.fuport.common.filter.AudioMixConfig;
import com.sollanor.fuport.common.filter.FilterStrengthManager;
import com.sollanor.fuport.common.storage.SettingsStore;
import com.sollanor.fuport.effect.FaceModelPanel;
import com.sollanor.fuport.filter.body.BodyEffectManager;
import com.sollanor.fuport.filter.data.data.FilterDataCenter;
import com.sollanor.fuport.filter.facedecorate.FaceDecorateHelper;
import com.lemon.faceu.openglfilter.core.GlCubeData;
import com.lemon.faceu.openglfilter.gpuimage.config.FilterGroup;
import com.lemon.faceu.openglfilter.gpuimage.config.GPUImageFilter;
import com.lemon.faceu.openglfilter.gpuimage.util.TextureBinder;
import com.lemon.faceu.openglfilter.gpuimage.filter.NestedFilterGroup;
import com.lemon.faceu.openglfilter.gpuimage.util.TextureCoords;
import com.lemon.faceu.openglfilter.movie.AudioSource;
import com.lemon.faceu.openglfilter.movie.IAudioDataSink;
import com.lemon.faceu.openglfilter.movie.IVideoRecorder;
import com.lemon.faceu.openglfilter.movie.MovieRecorder;
import com.lemon.faceu.openglfilter.movie.RecoderEventPublisher;
import com.lemon.faceu.openglfilter.gpuimage.base.FilterLifecycle;
import com.lemon.faceu.plugin.camera.middleware.EffectStatus;
import com.lemon.faceu.plugin.camera.middleware.MiddlewareJni;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.media.data.FrameInfo;
import com.lemon.media.data.TrackInfo;
import com.lemon.media.widget.YUVNativeUtils;
import com.lemon.pieffect.EffectEngineWrapper;
import com.lm.camerabase.common.FrameBufferQueue;
import com.lm.camerabase.common.Rotation;
import com.lm.camerabase.detect.DetectEngine;
import com.lm.camerabase.detect.DetectResult;
import com.lm.camerabase.detect.FaceOptions;
import com.lm.camerabase.detect.FaceRectInfo;
import com.lm.camerabase.detect.FaceTracker;
import com.lm.camerabase.detect.ImageFrame;
import com.lm.camerabase.frame.YuvFrame;
import com.lm.camerabase.utils.FaceOptionsParser;
import com.lm.faceutil.FuCvDetector;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Semaphore;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

import kotlin.jvm.functions.Function0;

public final class VideoComposer {
    private static final String TAG = "FrameReRecorder";
    String filePath;

    /**
     * Built fresh in the constructor, then initialised in message 0 once the GL context is
     * current, and used there to render the uploaded frame texture into one of the two ping-pong
     * framebuffers.
     */
    FilterGroup gpuFilter;
    final EffectEngineWrapper effectEngine;
    FilterLifecycle middleware;
    final boolean noAudio;
    /**
     * Handed to effectEngine.destroyExternalEngine during teardown in message 1.
     */
    final long externalEngineId;
    /**
     * Fixed at 5 by the constructor and passed to the face detector as its maximum face count,
     * which matches the five FaceTracker slots that initFaceDetector preallocates.
     */
    int faceCount;
    String faceConfigPath;

    EGL10 egl;
    EGLDisplay eglDisplay;
    EGLSurface eglSurface;
    EGLContext eglContext;

    /**
     * Native handle passed to every MiddlewareJni call in processFrame, both to apply each
     * EffectStatus and to read its params.
     */
    long effectHandle;
    final List<EffectStatus> effectStatuses;
    /**
     * Lower bound on frame pts: earlier audio and video frames are dropped. It is also subtracted
     * from pts before frames go to the recorder, the audio sink and the effect engine. When
     * non-zero, it is the seek target in message 5.
     */
    int startTime;

    /**
     * Width of the kept window past startTime. A frame whose pts minus startTime exceeds it marks
     * its track done.
     */
    int duration;
    /**
     * When zero or negative, getOutputWidth and getOutputHeight derive the size from the rotated
     * video instead.
     */
    int outputWidth;
    int outputHeight;
    String outputPath;

    HandlerThread recorderThread;
    private ReRecordHandler handler;

    /**
     * Assign before start: the init failure path and the demuxer error path call it without a null
     * check.
     */
    public ComposeCallback callback;
    AudioMixConfig filter;

    /**
     * Only stores its arguments. No thread, GL or decoder work happens until start.
     */
    public VideoComposer(String filePath, EffectEngineWrapper effectEngine,
                         FilterLifecycle middleware, long effectHandle,
                         List<EffectStatus> effectStatuses, String faceConfigPath,
                         int startTime, int duration,
                         int outputWidth, int outputHeight, String outputPath,
                         boolean noAudio, AudioMixConfig filter, long externalEngineId) {
        this.filePath = filePath;
        gpuFilter = new NestedFilterGroup();
        this.effectEngine = effectEngine;
        this.middleware = middleware;
        this.effectHandle = effectHandle;
        this.effectStatuses = effectStatuses;
        this.faceCount = 5;
        this.startTime = startTime;
        this.duration = duration;
        this.outputHeight = outputHeight;
        this.outputWidth = outputWidth;
        this.outputPath = outputPath;
        this.noAudio = noAudio;
        this.filter = filter;
        this.externalEngineId = externalEngineId;
        this.faceConfigPath = faceConfigPath;
    }

    /**
     * Synchronized with stop, so a restart first cancels and joins any previous run before it
     * creates a new thread and handler.
     */
    public synchronized void start() {
        stop();

        recorderThread = new HandlerThread("ReRecorder");
        recorderThread.start();

        handler = new ReRecordHandler(recorderThread.getLooper());
        // Message 0 runs the whole setup on the new thread, so all later GL calls happen on the
        // thread that owns the EGL context.
        handler.sendEmptyMessage(0);
    }

    /**
     * Blocks until the recorder thread ends. The thread only ends when message 1 quits its looper,
     * so this waits for the full teardown, including the recorder flush and the EGL release.
     */
    public synchronized void stop() {
        if (null != recorderThread) {
            // cancel acts only once per handler. A stop or start after teardown just joins the
            // thread, which has already finished.
            handler.cancel();

            try {
                recorderThread.join();
            } catch (InterruptedException e) {

            }
        }
    }

    /**
     * Single slot per stream, shared by the handler's messages. A length of zero means the slot is
     * empty, and message 3 only fetches a new frame into an empty slot.
     */
    static final class FrameBuffers {
        public ByteBuffer frameData;
        public ByteBuffer audioData;
        public long framePts;
        /**
         * Set to width times height times 4 once a video frame has been converted to RGBA.
         * processFrame clears it after drawing or skipping the frame.
         */
        public int frameLength;
        public long audioPts;
        public int audioLength;
    }

    /**
     * Runs entirely on the recorder thread, apart from onFinish, which the face detector calls.
     * The message codes 0 to 6 are set out in handleMessage.
     */
    final class ReRecordHandler extends Handler implements DetectEngine.FinishCallback {
        private FrameBuffers frameBuffers;

        private FFmpegBaseDecoder demuxer;
        private TrackInfo audioTrack;
        private TrackInfo videoTrack;
        private IVideoRecorder recorder;
        private FrameAudioFetcher audioFetcher;

        /**
         * Pool of output-sized textures. Each drawn frame acquires one, and markInUse ties it to
         * the semaphore the recorder returns, so the texture is only reused once the recorder is
         * done with it.
         */
        private FrameBufferQueue textureCache;
        private NestedFilterGroup yuvFilter;
        /**
         * Starts at -1 for each run. TextureBinder.loadTexture receives it and returns the id to
         * upload into, so later frames reuse the same texture.
         */
        private int textureId;

        FloatBuffer vertexBuffer;
        FloatBuffer texCoordBuffer;

        private long mDuration;

        private int videoWidth;
        private int videoHeight;

        /**
         * Set in message 3 when a fetched frame lies past the window. The run finishes only when
         * every existing track is done.
         */
        private boolean videoDone;
        private boolean audioDone;
        /**
         * Checked before most reposts, so that no new frame work gets queued after teardown is
         * requested.
         */
        boolean mCanceled;
        /**
         * Current wait on the demuxer's frame stream. Only one is kept: a new wait disposes the
         * old one, and teardown disposes it.
         */
        private Disposable subscription;

        private FuCvDetector faceDetector;
        DetectResult mFaceDetectResult;
        DetectResult detectResult;
        /**
         * Guards faceDetector and mFaceDetectResult between detectFrame on this thread and
         * fillResult in onFinish, which is called from the detector.
         */
        private final Object faceLock = new Object();
        private boolean detectorStarted;
        private int faceResult;

        private int mRotation = 0;
        private YuvFrame yuvImage = null;

        /**
         * Two framebuffer/texture pairs, created lazily on the first drawn frame and used in turn
         * as input to the effect engine.
         */
        private Pair<Integer, Integer>[] framebufferPairs;
        private int framebufferIndex;

        public ReRecordHandler(Looper looper) {
            super(looper);
            yuvImage = new YuvFrame();
        }

        /**
         * The first call drops every queued frame message, so teardown (message 1) runs next
         * rather than after a backlog. Later calls do nothing.
         */
        public void cancel() {
            if (!mCanceled) {
                removeCallbacksAndMessages(null);
                mCanceled = true;
                sendEmptyMessage(1);
            }
        }

        /**
         * Codes: 0 init, 5 seek, 3 fetch, 6 audio, 4 face detection, 2 draw, 1 teardown. Work
         * chains by each step posting the next one, so only one fetch-and-process cycle is in
         * flight at a time.
         */
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Setup. Any exception here releases the demuxer and reports failure through
                // callback.
                case 0:
                    try {
                        demuxer = new FFmpegBaseDecoder(filePath, 500000, 15000000);
                        demuxer.init();

                        videoDone = false;
                        audioDone = false;

                        TrackInfo audioTrack = null;
                        TrackInfo videoTrack = null;

                        // 获取视频音频轨道和宽高，旋转角等信息
                        int[] tracks = demuxer.getPixels();
                        int[] enabledTracks = new int[2];
                        int tracksIndex = 0;
                        // Stops as soon as a video track and an audio track have both been found.
                        // Any track that is not video is treated as audio, and it is skipped when
                        // noAudio is set. So enabledTracks holds at most two indices, with
                        // tracksIndex as their count.
                        for (int i = 0; i < tracks.length && (videoTrack == null
                            || audioTrack == null); ++i) {
                            TrackInfo trackInfo = demuxer.getTrackInfo(tracks[i]);
                            if (trackInfo.isVideoType) {
                                if (null == videoTrack) {
                                    videoTrack = trackInfo;
                                    enabledTracks[tracksIndex++] =
                                        trackInfo.trackIndex;

                                    videoWidth = videoTrack.videoWidth;
                                    videoHeight = videoTrack.videoHeight;
                                    mRotation = videoTrack.videoRotaion;
                                    mDuration = demuxer.getDuration();
                                }
                            } else {
                                // Only the first non-video track is kept. Further ones are
                                // ignored.
                                if (null == audioTrack && !noAudio) {
                                    audioTrack = trackInfo;
                                    enabledTracks[tracksIndex++] =
                                        trackInfo.trackIndex;
                                }
                            }
                        }

                        // A file without video cannot be re-rendered. The exception reaches the
                        // outer catch, which reports failure.
                        if (null == videoTrack) {
                            throw new FuFrameReRecordException("no video track!!");
                        }

                        this.videoTrack = videoTrack;
                        this.audioTrack = audioTrack;

                        // Only the chosen tracks, up to two, are copied out by the demuxer.
                        demuxer.copyFrames(enabledTracks, tracksIndex);

                        //for gles
                        EGL10 egl = (EGL10) EGLContext.getEGL();
                        EGLDisplay eglDisplay = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
                        egl.eglInitialize(eglDisplay, new int[2]);
                        int[] configAttr = new int[]{
                            EGL10.EGL_RED_SIZE, 8,
                            EGL10.EGL_GREEN_SIZE, 8,
                            EGL10.EGL_BLUE_SIZE, 8,
                            EGL10.EGL_ALPHA_SIZE, 8,
                            EGL10.EGL_DEPTH_SIZE, 0,
                            EGL10.EGL_STENCIL_SIZE, 0,
                            EGL10.EGL_SURFACE_TYPE, EGL10.EGL_PBUFFER_BIT,
                            EGL10.EGL_RENDERABLE_TYPE, 4,
                            EGL10.EGL_NONE
                        };
                        int[] attrs = new int[1];
                        // First call with a null array only counts matching configs into attrs[0].
                        // The second call fills an array of that size.
                        egl.eglChooseConfig(eglDisplay, configAttr, null, 0, attrs);
                        if (attrs[0] == 0) {
                            throw new IllegalStateException("no configs!!");
                        }

                        EGLConfig[] configs = new EGLConfig[attrs[0]];
                        egl.eglChooseConfig(eglDisplay, configAttr, configs, attrs[0], attrs);
                        EGLConfig cfg = configs[0];

                        // Offscreen pbuffer sized to the output, so rendering needs no window or
                        // view.
                        EGLSurface eglSurface = egl.eglCreatePbufferSurface(eglDisplay, cfg,
                            new int[]{
                                EGL10.EGL_WIDTH, getOutputWidth(),
                                EGL10.EGL_HEIGHT, getOutputHeight(),
                                EGL10.EGL_LARGEST_PBUFFER, 1,
                                EGL10.EGL_NONE
                            });
                        EGLContext eglContext = egl.eglCreateContext(eglDisplay, cfg,
                            EGL10.EGL_NO_CONTEXT, new int[]{
                                0x3098, 2,
                                EGL10.EGL_NONE
                            });

                        // The context must be current on this thread before any GLES20 call below.
                        // It is published to the outer fields only on success, so teardown
                        // destroys only a context that was actually made current.
                        if (!egl.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)) {
                            Logger.e(TAG, "eglMakeCurrent failed!!");
                            throw new IllegalStateException("failed to init opengles");
                        } else {
                            VideoComposer.this.egl = egl;
                            VideoComposer.this.eglDisplay = eglDisplay;
                            VideoComposer.this.eglSurface = eglSurface;
                            VideoComposer.this.eglContext = eglContext;
                        }

                        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
                        GLES20.glDisable(GLES20.GL_DEPTH_TEST);

                        //create recorder
                        try {
                            boolean noAudio = VideoComposer.this.noAudio;
                            // The local copy overrides the field: a file without an audio track is
                            // treated as silent even when audio was requested.
                            if (audioTrack == null) {
                                noAudio = true;
                            }
                            // The frame rate is truncated to an int, for example 29.97 becomes 29.
                            // Zero or negative becomes 20.
                            int fps = (int) videoTrack.videoFrameRate;
                            fps = fps > 0 ? fps : 20;
                            int channel = 2;

                            if (audioTrack != null) {
                                channel = audioTrack.audioChannels;
                            }
                            // A silent source generates zero-filled audio for the shorter of the
                            // file duration and the requested duration. A passthrough source only
                            // forwards what message 6 queues.
                            if (noAudio) {
                                this.audioFetcher = new SilentAudioRecorder(
                                    Math.min(mDuration, duration), channel);
                            } else {
                                this.audioFetcher = new PassthroughAudioRecorder();
                            }
                            int supportEnCoder = SettingsStore.CameraPrefs.INSTANCE
                                .getInt(51, 0) == 0 ? 0 : 1;
                            this.recorder = new MovieRecorder(
                                new File(outputPath),
                                getOutputWidth(), getOutputHeight(),
                                getOutputWidth(), getOutputHeight(), Rotation.NORMAL,
                                fps,
                                this.audioFetcher,
                                channel, supportEnCoder, RecoderEventPublisher.RecordType.RE_RECODE);
                            // This also starts the audio fetcher, once: a second start queues the
                            // silence twice, and the clip runs twice its length.
                            recorder.startRecord();
                        } catch (Exception e) {
                            throw new FuFrameReRecordException(e);
                        }

                        //create gpuimagetexture
                        textureId = -1;
                        yuvFilter = new NestedFilterGroup();
                        yuvFilter.init();
                        yuvFilter.onOutputSizeChanged(getOutputWidth(), getOutputHeight());

                        frameBuffers = new FrameBuffers();
                        // Initial capacity of width times height times 3/2. Message 3 reallocates
                        // once the larger RGBA size is needed.
                        frameBuffers.frameData = ByteBuffer.allocate(videoWidth * 3 * videoHeight / 2);
                        frameBuffers.audioData = ByteBuffer.allocate(1);
                        textureCache = new FrameBufferQueue();
                        textureCache.resize(getOutputWidth(), getOutputHeight());

                        // The detector is set up here so that message 4 can use it from the first
                        // frame on.
                        initFaceDetector();

                        gpuFilter.addFilter2(new GPUImageFilter());
                        gpuFilter.removeFilter(filter);
                        gpuFilter.init();
                        GLES20.glUseProgram(gpuFilter.getProgramId());
                        gpuFilter.onOutputSizeChanged(getOutputWidth(),
                            getOutputHeight());

                        // middleware -init
                        if (middleware != null) {
                            middleware.init();
                            middleware.onOutputSizeChanged(getOutputWidth(), getOutputHeight());
                        }

                        // Direct, native-order buffers are what GLES20 attribute pointers read.
                        // The fixed quad vertices are paired with texture coordinates rotated by
                        // the track's rotation, so the output comes out upright.
                        vertexBuffer = ByteBuffer.allocateDirect(GlCubeData.CUBE.length
                            * 4).order(
                            ByteOrder.nativeOrder())
                            .asFloatBuffer();
                        ((Buffer) vertexBuffer.put(GlCubeData.CUBE)).position(0);

                        float[] texCoord = TextureCoords.getRotation
                            (Rotation.fromInt(mRotation),
                                false);
                        texCoordBuffer = ByteBuffer.allocateDirect(texCoord.length * 4)
                            .order(ByteOrder.nativeOrder())
                            .asFloatBuffer();
                        ((Buffer) texCoordBuffer.put(texCoord)).position(0);

                        // Queued before prepare, which runs synchronously inside this message, so
                        // the seek in message 5 always happens after prepare and at least 100 ms
                        // later.
                        sendEmptyMessageDelayed(5, 100);
                        demuxer.prepare();
                    } catch (Exception e) {
                        // Only the demuxer is released here. Callback then reports failure.
                        if (null != demuxer) {
                            demuxer.release();
                        }
                        demuxer = null;
                        Logger.e(TAG, "failed to rerecord:", e);
                        callback.onRecordFinished(false);
                    }
                    break;

                // Teardown, reached from cancel, from the demuxer's error or completion, or from
                // message 3 once both tracks are done.
                case 1:
                    //release decoder
                    if (subscription != null) {
                        subscription.dispose();
                        subscription = null;
                    }

                    // The demuxer is released and uninit'ed, then dropped, so a repeated teardown
                    // skips it.
                    if (null != demuxer) {
                        demuxer.release();
                        demuxer.uninit();
                    }
                    demuxer = null;

                    if (yuvFilter != null) {
                        yuvFilter.destroy();
                        yuvFilter = null;
                    }

                    if (middleware != null) {
                        middleware.destroy();
                        middleware = null;
                    }

                    frameBuffers = null;

                    //release recorder
                    releaseRecorder();

                    //revert effect engine
                    effectEngine.setAudioEnabled(false);
                    // Returns the effect engine to its normal state: audio off and the external
                    // engine for this run destroyed.
                    effectEngine.destroyExternalEngine(externalEngineId);

                    AppBridge.clearEngine();
                    if (textureCache != null) {
                        textureCache.destroy();
                        textureCache = null;
                    }

                    videoDone = false;
                    audioDone = false;

                    // quit does not end the current message, so the GL and EGL cleanup below still
                    // runs on this thread before the looper exits and stop's join returns.
                    recorderThread.getLooper().quit();

                    // Framebuffers are deleted while the context is still current. After
                    // eglMakeCurrent below, GL deletes would have no context.
                    releaseFramebuffers();

                    // Null only when setup failed before the context was made current.
                    if (egl != null) {
                        egl.eglMakeCurrent(eglDisplay, EGL10
                            .EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10
                            .EGL_NO_CONTEXT);
                        egl.eglDestroySurface(eglDisplay, eglSurface);
                        egl.eglDestroyContext(eglDisplay, eglContext);
                        egl.eglTerminate(eglDisplay);
                    }
                    break;

                case 5:
                    //seek decoder
                    if (startTime != 0) {
                        // Without a start offset, decoding starts at the beginning and no seek is
                        // needed.
                        demuxer.seek(startTime);
                    }
                    // Kicks off the fetch loop. processFrame, called next with an empty slot,
                    // draws nothing and also posts 3.
                    sendEmptyMessage(3);
                    processFrame();
                    break;

                // Hands the buffered audio chunk to the audio source, then resumes fetching.
                case 6:
                    if (mCanceled) {
                        return;
                    }

                    // Audio before the window is discarded by clearing the slot.
                    if (frameBuffers.audioPts < startTime) {
                        frameBuffers.audioLength = 0;
                        if (!mCanceled) {
                            sendEmptyMessage(3);
                        }
                        return;
                    }

                    if (frameBuffers.audioLength > 0) {
                        frameBuffers.audioData.position(0);
                        frameBuffers.audioData.limit(frameBuffers.audioLength);
                        if (null != audioFetcher && audioFetcher instanceof PassthroughAudioRecorder) {
                            // Only the passthrough source forwards file audio, while the silent
                            // source makes its own. pts is shifted so the window starts at zero,
                            // and audioBytesPerS / 1000 gives bytes per millisecond, for example
                            // 176400 becomes 176.
                            audioFetcher.queueAudio(frameBuffers.audioData.array(), frameBuffers.audioLength,
                                frameBuffers.audioPts - startTime, audioTrack.audioBytesPerS / 1000);
                        }
                        frameBuffers.audioLength = 0;
                    }

                    if (!mCanceled) {
                        sendEmptyMessage(3);
                    }
                    break;

                // Fetch step: takes at most one new frame per track, and only into an empty slot,
                // so a frame that is still being processed is never overwritten.
                case 3:
                    FrameInfo videoFrameInfo;
                    // A video frame is requested only when the slot is empty. Otherwise the
                    // pending frame is still waiting for message 4 or 2.
                    if ((null != videoTrack) && frameBuffers.frameLength == 0) {
                        videoFrameInfo = demuxer.getFrameInfo(videoTrack.trackIndex);
                    } else {
                        videoFrameInfo = null;
                    }

                    FrameInfo audioFrameInfo;
                    if ((null != audioTrack) && frameBuffers.audioLength == 0) {
                        audioFrameInfo = demuxer.getFrameInfo(audioTrack.trackIndex);
                    } else {
                        audioFrameInfo = null;
                    }

                    // No frame is ready from either track. If one is still buffered, its consumer
                    // will post message 3 itself. Otherwise this waits on the demuxer, in place of
                    // any earlier wait: each emission resumes fetching, an error tears down and
                    // reports failure, and completion tears down and reports success.
                    if (videoFrameInfo == null && audioFrameInfo == null) {
                        if ((frameBuffers.frameLength != 0) || frameBuffers.audioLength != 0) {
                            return;
                        }

                        // Replaces any earlier wait, so one demuxer emission never produces
                        // duplicate fetch messages from stacked subscriptions.
                        if (subscription != null) {
                            subscription.dispose();
                        }
                        subscription = demuxer.observeFrames()
                            .observeOn(AndroidSchedulers.from(this.getLooper()))
                            .subscribe(new Consumer<Object>() {
                                @Override
                                public void accept(@NonNull Object o) throws Exception {
                                    sendEmptyMessage(3);
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(@NonNull Throwable throwable) throws Exception {
                                    // Teardown is queued before callback, so the failure report is
                                    // given while cleanup is still pending on the handler.
                                    sendEmptyMessage(1);
                                    Exception e = new FuFrameReRecordException(throwable);
                                    Logger.e(TAG, "failed to rerecord:", e);
                                    callback.onRecordFinished(false);
                                }
                            }, new Action() {
                                @Override
                                public void run() throws Exception {
                                    // The recorder is stopped here, before success is reported, so
                                    // the output file is finalized before the caller hears of it.
                                    // The teardown then finds it already released.
                                    sendEmptyMessage(1);
                                    releaseRecorder();
                                    if (callback != null) {
                                        callback.onRecordFinished(true);
                                    }
                                }
                            });
                        return;
                    }

                    // Worked case: startTime 2000 and duration 5000 mark video done at a frame
                    // with pts 7001, while pts 7000 is still kept.
                    if ((videoFrameInfo != null)) {
                            videoDone = videoFrameInfo.pts - startTime
                                > duration;
                    }
                    if ((audioFrameInfo != null)) {
                            audioDone = audioFrameInfo.pts - startTime >
                                duration;
                    }

                    if ((videoFrameInfo != null)) {
                        if (!videoDone) {
                            frameBuffers.frameData.clear();
                            // RGBA output needs 4 bytes per pixel. For 1280x720 that is 3,686,400
                            // bytes, which exceeds the initial 1,382,400, so the buffer is
                            // reallocated once and then reused for frames of the same size.
                            frameBuffers.frameLength = videoFrameInfo.width * videoFrameInfo.height * 4;
                            if (frameBuffers.frameLength > frameBuffers.frameData.capacity()) {
                                frameBuffers.frameData = ByteBuffer.allocate(frameBuffers.frameLength)
                                    .order(ByteOrder.nativeOrder());
                            }
                            frameBuffers.frameData.position(0);
                            frameBuffers.frameData.limit(frameBuffers.frameLength);

                            // Full-range (JPEG) YUV and ordinary YUV420P need different
                            // conversions.
                            if (videoFrameInfo.jpeg) {
                                YUVNativeUtils.YUVJ420PtoRGBA(videoFrameInfo.data, videoFrameInfo.width,
                                    videoFrameInfo.height, frameBuffers.frameData.array(), videoFrameInfo.width);
                            } else {
                                YUVNativeUtils.YUV420PtoRGBA(videoFrameInfo.data, videoFrameInfo.width,
                                    videoFrameInfo.height, frameBuffers.frameData.array(), videoFrameInfo.width);
                            }

                            frameBuffers.framePts = videoFrameInfo.pts;
                        }

                        // The frame is removed from the demuxer even when it lies past the window,
                        // so the demuxer keeps moving toward the end of the stream.
                        demuxer.remove(videoFrameInfo.trackIndex);
                    }

                    if ((audioFrameInfo != null)) {
                        if (!audioDone) {
                            frameBuffers.audioData.clear();
                            // Same grow-only reuse as for video: a new buffer is allocated only
                            // when the chunk exceeds the current capacity.
                            frameBuffers.audioLength = (int) audioFrameInfo.len;
                            if (frameBuffers.audioLength > frameBuffers.audioData.capacity()) {
                                frameBuffers.audioData = ByteBuffer
                                    .allocate(frameBuffers.audioLength).order(ByteOrder.nativeOrder());
                            }
                            frameBuffers.audioData.position(0);
                            frameBuffers.audioData.limit(frameBuffers.audioLength);
                            frameBuffers.audioData.put(audioFrameInfo.data, 0, frameBuffers.audioLength);
                            frameBuffers.audioPts = audioFrameInfo.pts;
                        }
                        // As with video, a chunk past the window is consumed without being kept.
                        demuxer.remove(audioFrameInfo.trackIndex);
                    }

                    // A missing track counts as done. While any existing track still has frames in
                    // the window, this queues work for what was just fetched and returns. Each
                    // queued step posts the next fetch itself.
                    if ((null != audioTrack && !audioDone) || (null != videoTrack && !videoDone)) {
                        if ((audioFrameInfo != null)) {
                            sendEmptyMessage(6);
                        }

                        if ((videoFrameInfo != null)) {
                            // Without an effect engine, face detection is skipped and the frame
                            // goes straight to drawing.
                            if (effectEngine == null) {
                                sendEmptyMessage(2);
                                return;
                            }
                            sendEmptyMessage(4);
                        }
                        return;
                    }

                    // Both tracks are past the window: teardown is queued, the recorder is stopped
                    // and flushed, then success is reported.
                    sendEmptyMessage(1);
                    //停止录制阶段
                    releaseRecorder();
                    if (callback != null) {
                        callback.onRecordFinished(true);
                    }
                    break;

                // Face detection on the buffered frame. If detectFrame returns true, drawing waits
                // for onFinish to post message 2. Otherwise the frame is drawn at once.
                case 4:
                    boolean reDetect = false;
                    faceResult = 0;
                    if (frameBuffers.frameLength > 0) {
                        // awaitReady blocks this thread only the first time a frame arrives for
                        // detection.
                        if (!detectorStarted) {
                            faceDetector.awaitReady();
                            detectorStarted = true;
                        }

                        synchronized (faceLock) {
                            if (faceDetector != null) {
                                frameBuffers.frameData.position(0);
                                yuvImage.setData(frameBuffers.frameData, this.videoWidth,
                                    this.videoHeight);
                                // The detector reads the RGBA frame data at the original video
                                // size, with the track rotation passed separately.
                                reDetect = faceDetector.detectFrame(yuvImage,
                                    Rotation.fromInt(this.mRotation));
                            }
                        }
                    }

                    // 如果 VFC 正在检测, 不执行后续操作
                    if (!reDetect) {
                        // When a detection is pending, this frame is drawn later through onFinish
                        // and message 2, which avoids drawing it twice.
                        processFrame();
                    }

                    break;

                // Draw step, posted by onFinish after detection, by message 3 when there is no
                // effect engine, and by processFrame itself while it waits for AppBridge.
                case 2:
                    //faceReady
                    processFrame();
                    break;

                default:
                    super.handleMessage(msg);
                    break;
            }
        }

        /**
         * 初始化 VFC
         */
        private void initFaceDetector() {

            // Shared singleton detector. This handler registers itself as the callback under the
            // key "album" and then receives onFinish.
            faceDetector = FuCvDetector.InstanceHolder.instance;
            // 设置 Listener
            faceDetector.addCallback("album", this);

            faceDetector.setMaxFaceCount(faceCount);

            detectResult = new DetectResult();
            detectResult.actionInfo = new ImageFrame();

            // Five trackers per result, matching the maximum face count set just above.
            detectResult.faces = new FaceTracker[5];
            for (int i = 0; i < 5; ++i) {
                detectResult.faces[i] = new FaceTracker();
            }

            mFaceDetectResult = new DetectResult();
            mFaceDetectResult.actionInfo = new ImageFrame();

            mFaceDetectResult.faces = new FaceTracker[5];
            for (int i = 0; i < 5; ++i) {
                mFaceDetectResult.faces[i] = new FaceTracker();
            }

            //load detector config
            String filePath = faceConfigPath;

            DetectEngine tController = faceDetector;
            DetectResult tCoutput = mFaceDetectResult;
            // Detector parameters are loaded only when a config path is given. Without one, the
            // detector keeps its current settings.
            if (tController != null && tCoutput != null && !TextUtils.isEmpty(filePath)) {
                FaceOptions arr = FaceOptionsParser.parse(filePath);

                if (tCoutput.actionInfo == null) {
                    tCoutput.actionInfo = new ImageFrame();
                }

                tCoutput.actionInfo.reset();

                // The hands array and its five entries are created if absent and reset, so they
                // start empty before the new parameters apply.
                if (tCoutput.hands == null) {
                    tCoutput.hands = new FaceRectInfo[5];
                }

                for (int i = 0; i < 5; ++i) {
                    if (tCoutput.hands[i] == null) {
                        tCoutput.hands[i] = new FaceRectInfo();
                    }

                    tCoutput.hands[i].reset();
                }

                tController.setParams(arr);
            }
        }

        /**
         * An explicit output width wins. Otherwise a rotation of 90 or 270 swaps the axes: a
         * 1280x720 track with rotation 90 gives width 720 and height 1280.
         */
        private int getOutputWidth() {
            if (outputWidth > 0) {
                return outputWidth;
            }

            return (mRotation == 90 || mRotation == 270) ? videoHeight : videoWidth;
        }

        /**
         * Mirror of getOutputWidth, with the same swap for 90 and 270.
         */
        private int getOutputHeight() {
            if (outputHeight > 0) {
                return outputHeight;
            }

            return (mRotation == 90 || mRotation == 270) ? videoWidth : videoHeight;
        }

        /**
         * Safe to call more than once: each part is nulled after release. It runs both before
         * success is reported and again during teardown.
         */
        final void releaseRecorder() {
            if (null != recorder) {
                recorder.stopRecord();
                // For a MovieRecorder, this waits for its thread to finish, so the output is
                // complete when this returns.
                if(recorder instanceof MovieRecorder){
                    ((MovieRecorder)recorder).waitForThread();
                }
                recorder = null;
            }

            if (null != audioFetcher) {
                audioFetcher.release();
                audioFetcher = null;
            }

            if (effectEngine != null) {
                effectEngine.setAudioEnabled(false);
            }
        }

        /**
         * Called from the detector when results are ready. The result is filled under faceLock at
         * output size, and drawing is then handed back to the handler thread through message 2.
         */
        @Override
        public final void onFinish() {
            synchronized (faceLock) {
                if (faceDetector != null) {
                    faceResult = faceDetector.fillResult(mFaceDetectResult, getOutputWidth(), getOutputHeight());
                }
            }
            sendEmptyMessage(2);
        }

        /**
         * Draws the buffered video frame and sends it to the recorder. First it syncs effect state
         * through AppBridge, then drops frames before startTime, then renders the frame through
         * gpuFilter and the effect engine into a pooled texture. It always ends by posting message
         * 3 unless cancelled.
         */
        private void processFrame() {
            if(mCanceled){
                return;
            }
            AppBridge.EffectState state = new AppBridge.EffectState();
            // When AppBridge is not busy and checkState returns false, the captured state is
            // applied and every EffectStatus is reapplied to the engine before drawing.
            if (!AppBridge.isBusy() && !AppBridge.checkState(effectEngine, state)) {
                AppBridge.applyState(effectEngine, state);

                if (effectStatuses != null) {
                    for (EffectStatus status : effectStatuses) {
                        if (status != null) {
                            // Each non-null status is applied through the middleware first. The
                            // engine-side settings below apply only when the status is enabled and
                            // has a non-zero effect id.
                            MiddlewareJni.applyEffect(effectHandle, status.getPath() +
                                    "", "params",
                                status
                                    .getType(), status.getEffectID(), status.getVersion());
                            if (!status.isDisable() && status.getEffectID() != 0) {
                                if (status.getType() == 1) {
                                    String modelName = (String) MiddlewareJni
                                        .getEffectParams(effectHandle, status
                                            .getPath() + "/params").get("faceModelName");

                                    if (!TextUtils.isEmpty(modelName)) {
                                        int deg = FaceModelPanel.getReshapePercent
                                            (modelName, false);
                                        // Reshape percent scaled by 0.0125, so a percent of 80
                                        // gives a degree of 1.0.
                                        effectEngine.setFaceDeformationDegree(status.getPath(), 0.0125f * deg);
                                    }
                                }

                                FaceDecorateHelper.applyToEngine(effectEngine, status.getType(), new Function0() {
                                    @Override
                                    public Object invoke() {
                                        return FilterDataCenter.getInstance().getBeautyData();
                                    }
                                }, new Function0() {
                                    @Override
                                    public Object invoke() {
                                        return FilterDataCenter.getInstance().getDecorateData();
                                    }
                                });

                                if (BodyEffectManager.previewInstance != null) {
                                    BodyEffectManager.previewInstance.applyEffect(effectEngine, status.getType());
                                }

                                String filterName = null;
                                int filterDegree = -1;
                                // Types 5 to 12 map to a named engine filter whose strength comes
                                // from FilterStrengthManager. For any other type, filterName stays
                                // null and no percentage is set.
                                switch (status.getType()) {
                                    case 5:
                                        filterDegree = FilterStrengthManager.getInstance().get(String.valueOf(status.getEffectID()), status.getType());
                                        filterName = "Internal_Filter";
                                        break;
                                    case 6:
                                        filterDegree = FilterStrengthManager.getInstance().get(String.valueOf(status.getEffectID()), status.getType());
                                        filterName = "Internal_Lips";
                                        break;
                                    case 7:
                                        filterDegree = FilterStrengthManager.getInstance().get(String.valueOf(status.getEffectID()), status.getType());
                                        filterName = "Internal_Blusher";
                                        break;
                                    case 8:
                                        filterDegree = FilterStrengthManager.getInstance().get(String.valueOf(status.getEffectID()), status.getType());
                                        filterName = "Internal_Brow";
                                        break;
                                    case 9:
                                        filterDegree = FilterStrengthManager.getInstance().get(String.valueOf(status.getEffectID()), status.getType());
                                        filterName = "Internal_Features";
                                        break;
                                    case 10:
                                        filterDegree = FilterStrengthManager.getInstance().get(String.valueOf(status.getEffectID()), status.getType());
                                        filterName = "Internal_EyeShadow";
                                        break;
                                    case 11:
                                        filterDegree = FilterStrengthManager.getInstance().get(String.valueOf(status.getEffectID()), status.getType());
                                        filterName = "Internal_EyeLiner";
                                        break;
                                    case 12:
                                        filterDegree = FilterStrengthManager.getInstance().get(String.valueOf(status.getEffectID()), status.getType());
                                        filterName = "ColorHair";
                                        break;
                                }

                                // Strength is a percent that is turned into a fraction, for
                                // example 75 becomes 0.75.
                                if (!TextUtils.isEmpty(filterName)) {
                                    effectEngine.setPercentage(filterName,
                                        filterDegree / 100f);
                                }
                            }
                        }
                    }
                }


            } else if (!AppBridge.checkState(effectEngine, state)) {
                // Busy AppBridge with an unmatched state: drawing is retried through message 2
                // until the state can be applied or already matches.
                if (!mCanceled) {
                    sendEmptyMessage(2);
                }
                return;
            }

            // A video frame before startTime is dropped, and fetching resumes.
            if (frameBuffers.framePts < startTime) {
                frameBuffers.frameLength = 0;
                if (!mCanceled) {
                    sendEmptyMessage(3);
                }
                return;
            }

            // Draws only when a frame is buffered. The call from message 5 arrives with an empty
            // slot and just continues the loop.
            if (frameBuffers.frameLength > 0) {
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

                frameBuffers.frameData.position(0);
                frameBuffers.frameData.limit(frameBuffers.frameLength);
                // Uploads the RGBA frame at the source size. The returned id is kept so the next
                // frame reuses the texture.
                this.textureId = TextureBinder.loadTexture(frameBuffers
                    .frameData, videoWidth, videoHeight, textureId);
                effectEngine.setAudioEnabled(false);

                this.vertexBuffer.position(0);
                this.texCoordBuffer.position(0);

                // The recorder pts is shifted to the window start and clamped to at least 1, so a
                // frame exactly at startTime still gets a positive timestamp.
                long pts = (frameBuffers.framePts - startTime) * 1000;
                if (pts <= 0) {
                    pts = 1;
                }

                // A pool texture that is free of earlier recorder use, to receive the effect
                // engine output.
                Pair<Integer, Integer> outputPair = textureCache.acquireNext();

                // 算法处理
                if (middleware != null) {
                    middleware.setCvResult(mFaceDetectResult, getOutputWidth(), getOutputHeight());
                }

                // The effect engine reads the latest face result. When message 2 came through
                // onFinish, fillResult has just updated it for this frame.
                effectEngine.setCVResult(mFaceDetectResult.cvResultHandle, mFaceDetectResult.cvFaceFittingResultHandle
                    , mFaceDetectResult.rowStride, mFaceDetectResult.pixelStride, 0, 1.0f);
                effectEngine.setCVBitmap(mFaceDetectResult.rgbBuffer, mFaceDetectResult.rowStride, mFaceDetectResult.pixelStride);

                // Created on the first drawn frame, at output size. releaseFramebuffers first
                // clears any older pair.
                if (framebufferPairs == null) {
                    releaseFramebuffers();
                    this.framebufferPairs = new Pair[2];

                    int[] framebufferIds = new int[2];
                    int[] textureIds = new int[2];

                    GLES20.glGenFramebuffers(2, framebufferIds, 0);
                    GLES20.glGenTextures(2, textureIds, 0);
                    TextureBinder.bindFramebuffer(framebufferIds[0], textureIds[0], getOutputWidth(), getOutputHeight());
                    TextureBinder.bindFramebuffer(framebufferIds[1], textureIds[1], getOutputWidth(), getOutputHeight());
                    this.framebufferPairs[0] = new Pair<>(framebufferIds[0], textureIds[0]);
                    this.framebufferPairs[1] = new Pair<>(framebufferIds[1], textureIds[1]);
                    framebufferIndex = 0;
                }

                // Alternates between the two pairs: the index runs 0, 1, 2, 3 and picks pair 0, 1,
                // 0, 1.
                Pair<Integer, Integer> inputPair = framebufferPairs[framebufferIndex++
                    % framebufferPairs.length];

                // YUV -> GPUImage
                gpuFilter.renderFilterChain(
                    this.textureId, inputPair.first, vertexBuffer, texCoordBuffer
                );

                // GPUImage -> effect engine -> FBO
                effectEngine.drawFrame(inputPair.second,
                    (frameBuffers.framePts - startTime) / 1e6,
                    outputPair.first, getOutputWidth(),
                    getOutputHeight());
                // Finishes all GL work before the texture goes to the recorder, so the recorder
                // reads a fully drawn frame.
                GLES20.glFinish();
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

                // FBO -> Recorder
                Semaphore fboSemaphore = this.recorder.onFrameAvailable(
                    outputPair.second, pts, true);

                // The texture stays reserved until the recorder releases the semaphore it
                // returned.
                textureCache.markInUse(outputPair.second, fboSemaphore);

                // Empties the video slot so message 3 fetches the next frame.
                frameBuffers.frameLength = 0;
            }

            if (!mCanceled) {
                sendEmptyMessage(3);
            }
        }

        /**
         * Deletes each pair's texture and framebuffer. It must run while the EGL context is
         * current.
         */
        private void releaseFramebuffers() {
            if (framebufferPairs == null) {
                return;
            }

            for (Pair<Integer, Integer> framebuffer : framebufferPairs) {
                int[] textures = new int[1];
                textures[0] = framebuffer.second;
                GLES20.glDeleteTextures(1, textures, 0);
                int[] framebuffers = new int[1];
                framebuffers[0] = framebuffer.first;
                GLES20.glDeleteFramebuffers(1, framebuffers, 0);
            }
            framebufferPairs = null;
        }
    }

    /**
     * Audio source that delivers queued chunks to every registered sink on its own thread.
     * Delivery waits until requestStop marks the recorder ready, so chunks queued early are held
     * rather than written too soon.
     */
    static class FrameAudioFetcher extends AudioSource {
        final Object recorderLock;
        /**
         * Guarded by recorderLock. Once set, it stays true.
         */
        boolean recorderReady;
        ConcurrentLinkedQueue<IAudioDataSink> listeners;
        private HandlerThread audioThread;
        protected Handler audioHandler;

        public FrameAudioFetcher() {
            this.recorderLock = new Object();
            this.recorderReady = false;
            this.listeners = new ConcurrentLinkedQueue<>();
        }

        /**
         * Posts one chunk for delivery on the audio thread. It does nothing when the thread is not
         * started or has already been released.
         */
        protected final void queueAudio(final byte[] audioData, final int len, final long pts, final int
            bytesPerMS) {
            // Only the first len bytes are copied, because callers reuse their buffers: the
            // handler's audio slot and the silence buffer.
            final byte[] data = Arrays.copyOf(audioData, len);
            Handler handler;
            synchronized (this) {
                handler = this.audioHandler;
            }

            if (handler != null) {
                handler.post(new Runnable() {
                    public void run() {
                        synchronized (recorderLock) {
                            // Each delivery runnable blocks the audio thread until the recorder is
                            // ready, so chunks are written in the order they were queued.
                            while (!recorderReady) {
                                try {
                                    Logger.w(TAG, "wait recorder ready...");
                                    recorderLock.wait();
                                } catch (InterruptedException e) {
                                    Logger.e(TAG, "mRecorderWaiter wait interrupted");
                                }
                            }
                        }

                        // Every sink receives the same copy, with pts and bytesPerMS unchanged.
                        Iterator iterator = listeners.iterator();

                        while (iterator.hasNext()) {
                            IAudioDataSink sink = (IAudioDataSink) iterator.next();
                            sink.writeData(data, data.length, pts, bytesPerMS);
                        }

                    }
                });
            }
        }

        /**
         * Creates the delivery thread. queueAudio drops audio until this has run.
         */
        @Override
        public synchronized void start() {
            this.audioThread = new HandlerThread("FrameAudioFectcher");
            this.audioThread.start();
            this.audioHandler = new Handler(this.audioThread.getLooper());
        }

        /**
         * Handler and thread are swapped out under the lock first, so queueAudio stops posting at
         * once. The quit is posted as a message, so chunks already queued are delivered before the
         * looper ends, and the join then waits for that.
         */
        @Override
        public final void release() {
            Handler handler;
            Thread thread;
            synchronized (this) {
                handler = this.audioHandler;
                thread = this.audioThread;
                this.audioHandler = null;
                this.audioThread = null;
            }

            final Handler handler_final = handler;
            if (handler_final != null) {
                handler_final.post(new Runnable() {
                    public void run() {
                        if (handler_final.getLooper() != null) {
                            handler_final.getLooper().quit();
                        }
                    }
                });
            }

            if (thread != null) {
                try {
                    thread.join();
                } catch (InterruptedException e) {

                }
            }
        }

        /**
         * Marks the recorder ready and wakes every delivery that is waiting.
         */
        @Override
        public final void requestStop() {
            synchronized (recorderLock) {
                recorderReady = true;
                recorderLock.notifyAll();
            }
        }

        /**
         * Sinks may be added from any thread, since the queue is concurrent.
         */
        @Override
        public final void addAudioPipe(IAudioDataSink sink) {
            this.listeners.add(sink);
        }
    }

    /**
     * Adds nothing to the base source: it only delivers the audio that message 6 queues from the
     * file.
     */
    static final class PassthroughAudioRecorder extends VideoComposer.FrameAudioFetcher {
        public PassthroughAudioRecorder() {
        }
    }

    /**
     * Generates zero-filled audio for its duration as soon as it starts, so a file without usable
     * audio still gets an audio track.
     */
    static final class SilentAudioRecorder extends VideoComposer.FrameAudioFetcher {
        long durationUs;
        int sampleRate;
        int channels;

        public SilentAudioRecorder(long durationUs, int channels) {
            this.durationUs = durationUs;
            this.sampleRate = 44100;
            this.channels = channels;
        }

        /**
         * Generation runs as one runnable on the delivery thread. The chunks it queues are posted
         * behind it and are delivered once the recorder is ready.
         */
        @Override
        public synchronized void start() {
            super.start();
            if (this.audioHandler != null) {
                this.audioHandler.post(new Runnable() {
                    public void run() {
                        // 16-bit samples, so 2 bytes per sample per channel. With 2 channels this
                        // gives 44100 x 2 x 2 = 176400 bytes per second.
                        int bytesPerSec = sampleRate * channels * 2;
                        // A per-millisecond rate despite the name: 176400 / 1000 = 176.
                        int bytesPerUS = bytesPerSec / 1000;

                        long remaining = durationUs;
                        // New byte arrays are zero-filled, so the buffer already holds silence and
                        // can be reused for every chunk.
                        byte[] buffer = new byte[bytesPerSec];
                        int curUS = 0;

                        // 按秒投递静音数据
                        do {
                            int len;
                            // Worked case for a duration of 2,500,000 at 176 bytes per unit: two
                            // full 176400-byte chunks at curUS 0 and 1,000,000, then 500 x 176 =
                            // 88000 bytes at 2,000,000. A remainder of exactly 1,000,000 takes the
                            // else branch and gives 176000 bytes.
                            if (remaining > 1000000L) {
                                len = bytesPerSec;
                            } else {
                                len = (int) (remaining / 1000L * bytesPerUS);
                            }

                            queueAudio(buffer, len, curUS, bytesPerUS);

                            curUS += 1000000;
                            remaining -= 1000000L;
                        } while (remaining > 0L);

                    }
                });
            }

        }
    }

    /**
     * Reports the end of a run: true after the recorder has been stopped on completion, false when
     * setup or the demuxer fails.
     */
    public interface ComposeCallback {
        void onRecordFinished(boolean success);
    }
}
