/*
 * Re-encodes a video through a GL filter chain and muxes it with an audio track. The chain is an
 * output filter, an optional bitmap overlay and an optional extra filter. The audio is either the
 * video's own audio, that audio mixed with a second file, the second file replacing it, or no
 * audio at all. All control runs as ComposerHandler messages on the main looper. Message 1 builds
 * the muxer, decoder, encoder, renderer and mixer, then starts the render thread. Renderer setup
 * then starts the muxer, and the muxer's start callback starts the audio tracks and the decode
 * thread. Messages 3 and 4 clear bits in pendingTracks, and the work is released once both are
 * clear. Message 2 releases it early without a final callback.
 */
package com.lemon.faceu.openglfilter.movie;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Surface;

import com.lemon.faceu.openglfilter.encoder.EglRenderThread;
import com.lemon.faceu.openglfilter.encoder.TextureSurfaceRenderer;
import com.lemon.faceu.openglfilter.gpuimage.config.BitmapOverlayFilter;
import com.lemon.faceu.openglfilter.gpuimage.config.GPUImageFilter;
import com.lemon.faceu.openglfilter.gpuimage.config.FilterGroup;
import com.lemon.faceu.openglfilter.gpuimage.filter.NestedFilterGroup;
import com.lemon.faceu.openglfilter.gpuimage.output.GpuOutputFilter;
import com.lemon.faceu.sdk.utils.Logger;
import com.lm.camerabase.utils.CameraFlags;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;

/// Compose a video with audio.
public final class FrameExporter implements IRecorder {

    /**
     * Bound to the main looper, so pendingTracks and the component fields are only changed on the
     * main thread.
     */
    private ComposerHandler handler;

    String videoPath;
    String audioPath;
    String outputPath;

    Bitmap mBitmap;
    /**
     * True replaces the video's audio with audioPath, or drops the audio if audioPath is empty.
     * False mixes audioPath into the video's own audio.
     */
    boolean replaceAudio;
    /**
     * Selects source-size encoding at a higher bitrate instead of the reduced 640-pixel-high
     * output.
     */
    boolean highBitrate;
    GPUImageFilter extraFilter;

    VideoExtractor videoReader;    ///< decode raw video frame from file.
    TextureSurfaceRenderer glComposer;   ///< composer render, GLFilter handle raw frame and OverlayImage.
    MuxerWrapper muxer;             ///< Muxer video track and audio.


    FrameWriter pipeSync;             ///< Pipe synchronizer shared by the video reader and the GL composer.
    CountDownLatch readyLatch;          ///< CountDownLatch use ensure all data are released.
    AudioMixer audioMixer;          ///< Audio data manager, use to mix different audio file track.
    VideoExtractor.DecodeTask videoPlayer; ///< Handle raw frame data.

    /**
     * Bit 1 is the video track and bit 2 is the audio track; the bits are set when each source is
     * added.
     */
    int pendingTracks = 0; ///< the mask for tracks that are not stopped
    /**
     * Passed to MuxerWrapper as the output rotation.
     */
    int rotation = 0;

    public static final Object sStaticLock = new Object();

    IRecorder.RecorderListener callback;


    /**
     * Copied into the mixer; a value of zero or less, such as the default -1, disables the audio
     * stop time.
     */
    long stopTimeUs = -1;

    private FrameExporter(String videoPath, Bitmap bmp, String audioPath, String savePath, boolean replaceAudio, boolean highBitrate, GPUImageFilter filter) {

        pendingTracks = 0;
        readyLatch = new CountDownLatch(1);
        stopTimeUs = -1;
        rotation = 0;

        this.videoPath = videoPath;
        this.audioPath = audioPath;
        this.outputPath = savePath;
        this.mBitmap = bmp;
        this.replaceAudio = replaceAudio;
        this.highBitrate = highBitrate;
        this.extraFilter = filter;
        handler = new FrameExporter.ComposerHandler(Looper.getMainLooper());
    }

    public FrameExporter(String videoPath, Bitmap bmp, String audioPath, String savePath, boolean replaceAudio, boolean highBitrate, GPUImageFilter filter, int rotation) {
        this(videoPath, bmp, audioPath, savePath, replaceAudio, highBitrate, filter);
        this.rotation = rotation;
    }

    /**
     * Forces the high-bitrate path and rotation 0, and adds an audio stop time.
     */
    public FrameExporter(String videoPath, Bitmap bmp, String audioPath, String savePath, long stopTimeUs, boolean replaceAudio, GPUImageFilter filter) {
        this(videoPath, bmp, audioPath, savePath, replaceAudio, true, filter, 0);
        this.stopTimeUs = stopTimeUs;
    }

    @Override
    public final void setListener(IRecorder.RecorderListener callback) { this.callback = callback; }

    @Override
    public final void start() { handler.sendMessage(Message.obtain(handler, 1)); }

    @Override
    public final void stop() { handler.sendMessage(Message.obtain(handler, 2)); }

    /**
     * Waits until both bits are clear. For example, 3 becomes 2 when the video ends and returns
     * here, then becomes 0 when the audio ends and releases. Completion is reported through
     * callback.onError with the output path.
     */
    final void onTrackFinished() {
        if (pendingTracks > 0) {
            return;
        }
        release();
        if (callback != null) {
            callback.onError(outputPath);
        }
    }

    TextureSurfaceRenderer.SetupListener setupListener = new TextureSurfaceRenderer.SetupListener() {
        @Override
        public final void onSetupDone() {
            // Points the decoder's output at the renderer's SurfaceTexture so decoded frames reach
            // GL. The muxer is started only after this is ready.
            videoReader.outputSurface =  new Surface(glComposer.surfaceTexture);
            muxer.startCallback = startCallback;
            muxer.start();
            Logger.i("VideoEffectComposer", "onSurfaceTextureCreated, start compose");
        }
    };

    MuxerWrapper.StartCallback startCallback = new MuxerWrapper.StartCallback() {

        @Override
        public final void onWriteStart() {
            // Starts every mixer track; track 0 (the video's own audio) receives false and the
            // others true.
            if (audioMixer != null) {
                AudioMixer mixer = audioMixer;
                for (int i = 0; i < mixer.tracks.length; ++i) {
                    mixer.tracks[i].startExtract(i != 0, 0);
                }
            }
            VideoExtractor.DecodeTask player = videoPlayer;
            player.videoExtractor.looping = player.finished;
            // The decode thread is created only once the muxer has started writing, so no frames
            // are produced before the muxer can accept them.
            player.mThread = new Thread(player, "Movie Player");
            player.mThread.start();
        }
    };

    VideoExtractor.DecodeCallback decodeCallback = new VideoExtractor.DecodeCallback() {
        @Override
        public final void onFinished() {
            // Video end is posted to the main looper instead of being handled on the decoder
            // thread.
            handler.sendMessage(Message.obtain(handler, 4));
        }
    };

    AudioMixer.MixListener mixListener = new AudioMixer.MixListener() {
        @Override
        public final void onMixFinished() {
            handler.sendMessage(Message.obtain(handler, 3));
        }
    };


    /**
     * Blocks the calling thread until readyLatch opens, then tears down the muxer, decoder,
     * renderer and mixer in that order. Nulling each field makes a repeated call skip the parts
     * already released.
     */
    final void release() {
        try {
            readyLatch.await();
        } catch (InterruptedException e) {
            Logger.e("VideoEffectComposer", "interrupted Exception on acquire");
        }
        Logger.i("VideoEffectComposer", "release everything");
        if (muxer != null) {
            muxer.release();
            muxer = null;
        }
        if (videoPlayer != null) {
            // Requests a stop, then waits for the decode thread to finish before moving on.
            videoPlayer.videoExtractor.requestStop();
            videoPlayer.awaitStopped();
            videoPlayer = null;
        }
        if (glComposer != null) {
            glComposer.stop();
            glComposer = null;
        }
        if (audioMixer != null) {
            audioMixer.requestStop();
            audioMixer = null;
        }
    }


    final class ComposerHandler extends Handler {

        public ComposerHandler(Looper ml) {
            super(ml);
        }

        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: /// start composer work
                    FrameExporter outer = FrameExporter.this;
                    try {
                        outer.muxer = new MuxerWrapper(new File(outer.outputPath), FrameExporter.this.rotation);
                        outer.videoReader = new VideoExtractor(new File(outer.videoPath), outer.readyLatch);
                        Logger.i("VideoEffectComposer", "start composer, width: %d, height: %d", outer.videoReader.mVideoWidth, outer.videoReader.mVideoHeight);
                        int width;
                        int height;
                        VideoWriter writer;
                        if (outer.highBitrate) {
                            width = outer.videoReader.mVideoWidth;
                            height = outer.videoReader.mVideoHeight;
                            // High-bitrate path: keeps the source size and encodes at 5 * 1024 *
                            // 1024 = 5242880 bits per second.
                            writer = new VideoWriter(outer.videoReader.mVideoWidth, outer.videoReader.mVideoHeight, 5 * 1024 * 1024, outer.videoReader.frameRate);
                        } else {
                            if (CameraFlags.useOriginalVideoSize) {
                                width = outer.videoReader.mVideoWidth;
                                height = outer.videoReader.mVideoHeight;
                            } else {
                                int frameHeight = 640;
                                // Scales to 640 pixels high and forces an even width. Example: a
                                // 720x1280 source gives 720*640/1280 = 360, and 16-alignment then
                                // gives 352.
                                int frameWidth = (outer.videoReader.mVideoWidth * frameHeight / outer.videoReader.mVideoHeight) & ~1;
                                if (CameraFlags.alignWidthTo16) {
                                    frameWidth = (frameWidth & ~0xF);
                                }
                                width = frameWidth;
                                height = frameHeight;
                            }
                            // Reduced path encodes at 1024 * 1024 = 1048576 bits per second.
                            writer = new VideoWriter(width, height, 1024 * 1024, outer.videoReader.frameRate);
                        }
                        // The encoder takes frame timestamps from the source video.
                        writer.timestampSource = outer.videoReader;
                        outer.glComposer = new TextureSurfaceRenderer(writer.inputSurface, width, height);
                        outer.glComposer.listener = outer.setupListener;
                        // Filters run in the order they are added: GPU output first, then the
                        // overlay, then the extra filter.
                        FilterGroup filter = new NestedFilterGroup();
                        filter.addFilter2(new GpuOutputFilter());
                        if (outer.mBitmap != null) {
                            filter.addFilter2(new BitmapOverlayFilter(outer.mBitmap));
                        }
                        if (outer.extraFilter != null) {
                            filter.addFilter2(outer.extraFilter);
                        }
                        outer.glComposer.setFilter(filter);
                        outer.muxer.addSource(writer);
                        ///< config and add audio source.
                        outer.pendingTracks |= 1;
                        if (!outer.replaceAudio) { ///< mix the audio.
                            if (TextUtils.isEmpty(outer.audioPath)) {
                                // Without a second file, the mixer carries only the video's own
                                // audio.
                                outer.audioMixer = new AudioMixer(new String[]{outer.videoPath}, false, outer.mixListener);
                            } else {
                                outer.audioMixer = new AudioMixer(new String[]{outer.videoPath, outer.audioPath}, false, outer.mixListener);
                            }
                            AudioWriter audioWriter = new AudioWriter(outer.audioMixer.sampleRate, outer.audioMixer.channelCnt);
                            outer.audioMixer.sink = audioWriter;
                            outer.muxer.addSource(audioWriter);
                            outer.pendingTracks |= 2;
                        } else if (!TextUtils.isEmpty(outer.audioPath)) { ///< replace audio track in input file.
                            // Track 0 is muted, but it still paces the mix timestamps, and its end
                            // stops the audio.
                            outer.audioMixer = new AudioMixer(new String[]{outer.videoPath, outer.audioPath}, true, outer.mixListener);
                            AudioWriter audioWriter = new AudioWriter(outer.audioMixer.sampleRate, outer.audioMixer.channelCnt);
                            outer.audioMixer.sink = audioWriter;
                            outer.muxer.addSource(audioWriter);
                            outer.pendingTracks |= 2;
                        }
                        if (outer.audioMixer != null) { // set mixWritter's stop time
                            outer.audioMixer.stopTimeUs = outer.stopTimeUs;
                        }
                        // Created here but only started in onWriteStart.
                        outer.videoPlayer = new VideoExtractor.DecodeTask(outer.videoReader, outer.decodeCallback);
                        /// use for sync encode and GLComposer.
                        outer.pipeSync = new FrameWriter();
                        // The same FrameWriter is shared by the decoder side and the renderer
                        // side.
                        outer.videoReader.frameWriter = outer.pipeSync;
                        outer.glComposer.pipeHelper = outer.pipeSync;
                        EglRenderThread renderThread = outer.glComposer;
                        // mRunning is set before the thread starts so that its loop runs. Its
                        // setup then fires setupListener.
                        renderThread.mRunning = true;
                        new Thread(renderThread).start();
                    } catch (IOException e) {
                        try {
                            com.lm.components.log.Logger.logStackTrace("VideoEffectComposer", e);
                        } catch (Exception logError) {
                            // failures while logging are ignored
                        }
                        // Opens the latch so that the release triggered by stop() does not block
                        // forever.
                        outer.readyLatch.countDown();
                        ///< failed!!
                        if (outer.callback != null) {
                            outer.callback.onFinished();
                        }
                        // Posts message 2, which drops the callback and releases whatever was
                        // built.
                        outer.stop();
                        return;
                    }
                    break;
                case 2: ///< handle terminated logic.
                    Logger.i("VideoEffectComposer", "handler stop composer");
                    outer = FrameExporter.this;
                    // Clearing the callback first means no track-finished message reports
                    // completion after an explicit stop.
                    outer.callback = null;
                    outer.release();
                    break;
                case 3:
                    Logger.i("VideoEffectComposer", "audio is stopped");
                    outer = FrameExporter.this;
                    // Clears the audio bit and lets onTrackFinished decide whether to release.
                    outer.pendingTracks = (outer.pendingTracks & ~2);
                    outer.onTrackFinished();
                    break;
                case 4:
                    Logger.i("VideoEffectComposer", "video is stopped");
                    outer = FrameExporter.this;
                    // Clears the video bit; with no audio source, this alone releases the work.
                    outer.pendingTracks = (outer.pendingTracks & ~1);
                    outer.onTrackFinished();
                    break;
            }
        }
    }

}
