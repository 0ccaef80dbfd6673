/*
 * Plays a media file by pulling decoded frames from a FrameSource and handing them to an audio and
 * a video TrackRenderer at wall-clock pace. The public methods take the object lock on the
 * caller's thread and only post messages to PlayerHandler, whose HandlerThread does all decoding,
 * timing and state changes. prepare must run first to start that thread; before it, seek and
 * setPlaying only record the position or the flag for initTracks to use. State changes and errors
 * reach the PlayerListener from the work thread, and destroy posts teardown and waits for the
 * thread to end.
 */
package com.sollanor.fuport.decorate.mediaplayer;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.sollanor.fuport.common.ffmpeg.FFmpegBaseDecoder;
import com.sollanor.fuport.common.ffmpeg.FFmpegDecoder;
import com.sollanor.fuport.common.media.NativeFrameLoader;
import com.sollanor.fuport.common.media.NoAbilityDecodeException;
import com.lemon.faceu.sdk.media.FrameLoadException;
import com.lemon.faceu.sdk.media.FrameSource;
import com.lemon.media.data.FrameInfo;
import com.lemon.media.data.TrackInfo;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicLong;

public final class VideoPlayer {

    /**
     * Playback clock in microseconds: renderFrames adds the elapsed time each tick and compares
     * frame pts against it, and seek overwrites it.
     */
    public AtomicLong position = new AtomicLong(0);

    PlayerHandler handler;
    private HandlerThread workThread;
    /**
     * After construction only the work thread uses it; switchToSoftwareDecoder may replace it.
     */
    FrameSource demuxer;
    private PlayerListener listener;

    /**
     * Either renderer may be null, but not both, as the constructor checks.
     */
    TrackRenderer videoRenderer;
    TrackRenderer audioRenderer;
    /**
     * Last error passed to onError; the software fallback clears it.
     */
    Throwable error;
    int dropThreshold = 60000; // lateness in microseconds beyond which a frame is dropped
    /**
     * volatile because it is written on the caller's thread under the lock but read on the work
     * thread without it.
     */
    volatile boolean playing;
    String path;
    /**
     * Output size, applied only when the software fallback creates its decoder.
     */
    int width = -1;
    int height = -1;
    public int bufferSize;

    public VideoPlayer(String path, int width, int height, TrackRenderer audioRenderer, TrackRenderer videoRenderer) {
        this.path = path;
        this.width = width;
        this.height = height;
        this.videoRenderer = videoRenderer;
        this.audioRenderer = audioRenderer;
        if (this.videoRenderer == null && this.audioRenderer == null) {
            throw new IllegalArgumentException("需要提供render!");
        }
        // 5 * 1024 * 1024 * 3 = 15728640, given to every decoder this player creates.
        this.bufferSize = 5 * 1024 * 1024 * 3;
        this.demuxer = new FFmpegDecoder(this.path, this.bufferSize);
    }

    /**
     * Before prepare there is no handler, so only the flag changes; initTracks later reads it to
     * choose between playing and showing one frame.
     */
    public synchronized void setPlaying(boolean playing) {
        this.playing = playing;
        if (this.handler != null) {
            this.handler.sendEmptyMessage(PlayerHandler.MSG_RENDER_SWITCH);
        }
    }

    public synchronized void setListener(PlayerListener listener) { this.listener = listener; }

    /**
     * Does nothing once a handler exists. MSG_INIT is posted ahead of any message sent later, so
     * initTracks runs before later seeks or switches.
     */
    public synchronized void prepare() {
        if (this.handler != null) {
            return;
        }

        this.workThread = new HandlerThread("fuplayer");
        this.workThread.start();
        this.handler = new PlayerHandler(this.workThread.getLooper());
        this.handler.sendEmptyMessage(PlayerHandler.MSG_INIT);
    }

    /**
     * Before prepare the position is just stored; once tracks are ready, initTracks replays a
     * non-zero position as MSG_SEEK after 100 ms.
     */
    public synchronized void seek(long pos) throws FrameLoadException {
        if (this.handler == null) {
            this.position.set(pos);
            return;
        }
        Message msg = this.handler.obtainMessage(PlayerHandler.MSG_SEEK);
        msg.obj = pos;
        this.handler.sendMessage(msg);
    }

    /**
     * Joins outside the lock because the work thread takes the same lock in setState to read the
     * listener; holding it during the join could deadlock.
     */
    public void destroy() {
        HandlerThread thread;
        synchronized (this) {
            if (this.handler != null) {
                // Pending ticks and seeks are discarded so MSG_DESTROY is the next message
                // handled.
                this.handler.removeCallbacksAndMessages(null);
                this.handler.sendEmptyMessage(PlayerHandler.MSG_DESTROY);
            }
            thread = this.workThread;
        }

        if (thread != null) {
            try {
                thread.join();
            } catch (InterruptedException ignored) {
            }
        }

        synchronized (this) {
            this.handler = null;
            this.workThread = null;
        }
    }
    /**
     * Called on the work thread; on a new error, onError comes before onStateChanged(STATE_ERROR).
     */
    public interface PlayerListener {
        void onStateChanged(int state);
        void onError(Throwable t);
    }
    /**
     * Runs on workThread and holds all track and timing state, so its fields need no locking; any
     * exception from a message becomes STATE_ERROR.
     */
    final class PlayerHandler extends Handler {
        private TrackInfo videoInfo;
        private TrackInfo audioInfo;
        private TrackRenderer videoSink;
        private int selectedTrack = -1;
        private TrackRenderer audioSink;
        private boolean prepared;
        /**
         * Microsecond timestamp from System.nanoTime() / 1000 at the end of the previous tick.
         */
        private long lastTickUs;
        private int mState = STATE_INIT;

        /**
         * Message codes; only MSG_INIT, MSG_SEEK, MSG_RENDER_SWITCH and MSG_DESTROY come from
         * VideoPlayer's public methods.
         */
        public static final int MSG_INIT = 1;
        public static final int MSG_RENDER_FRAMES = 2;
        public static final int MSG_DESTROY = 3;
        public static final int MSG_RENDER_SWITCH = 4;
        public static final int MSG_SEEK = 5;
        public static final int MSG_RENDER_ONE = 6;

        /**
         * Values passed to onStateChanged; mState starts at STATE_INIT.
         */
        public static final int STATE_INIT = 0;
        public static final int STATE_READY = 1;
        public static final int STATE_WAITING = 2;
        public static final int STATE_PLAYING = 3;
        public static final int STATE_STOPPED = 4;
        public static final int STATE_ERROR = 5;
        public static final int STATE_DESTROYED = 6;
        public PlayerHandler(Looper looper) {
            super(looper);
        }
        public final void handleMessage(Message msg) {
            try {
                switch(msg.what) {
                    case MSG_INIT:
                        this.initTracks();
                        break;
                    case MSG_RENDER_FRAMES:
                        this.renderFrames();
                        break;
                    // Stops both sinks, ignoring failures, cancels any frame wait, releases the
                    // demuxer, then quits the looper so destroy's join can return.
                    case MSG_DESTROY:
                        if (this.audioSink != null) {
                            try {
                                this.audioSink.stop();
                            } catch (Exception ignored) {
                            }
                        }

                        if (this.videoSink != null) {
                            try {
                                this.videoSink.stop();
                            } catch (Exception ignored) {
                            }
                        }

                        this.cancelWait();

                        try {
                            VideoPlayer.this.demuxer.release();
                            VideoPlayer.this.demuxer.uninit();
                        } catch (Exception ignored) {
                        }

                        this.prepared = false;
                        this.setState(STATE_DESTROYED, null);
                        this.getLooper().quit();
                        break;
                    // Ignored until tracks are ready. Playing starts a tick; pausing cancels waits
                    // and queued ticks and goes to STATE_READY, which resets the renderers if it
                    // was playing.
                    case MSG_RENDER_SWITCH:
                        if (this.prepared) {
                            if (VideoPlayer.this.playing) {
                                this.renderFrames();
                            } else {
                                this.cancelWait();
                                this.removeMessages(MSG_RENDER_FRAMES);
                                this.setState(STATE_READY, null);
                            }
                        }
                        break;
                    case MSG_SEEK:
                        // The boxed Long put there by seek or initTracks.
                        final long pos = (long) msg.obj;
                        // Until tracks are ready the seek is dropped and position is left as it
                        // was.
                        if (this.prepared) {
                            this.cancelWait();
                            VideoPlayer.this.demuxer.seek(pos);
                            VideoPlayer.this.position.set(pos);
                            // Playing restarts ticks from the new position; paused shows one frame
                            // there through MSG_RENDER_ONE.
                            if (VideoPlayer.this.playing) {
                                this.removeMessages(MSG_RENDER_FRAMES);
                                this.sendEmptyMessage(MSG_RENDER_FRAMES);
                            } else {
                                this.setState(STATE_WAITING, null);
                                this.removeMessages(MSG_RENDER_ONE);
                                this.sendEmptyMessage(MSG_RENDER_ONE);
                            }
                        }
                        break;
                    case MSG_RENDER_ONE:
                        this.renderCurrentFrame();
                        break;

                    default:
                        super.handleMessage(msg);
                }
            } catch (Exception e) {
                // Any exception becomes STATE_ERROR, which for a native decode failure may instead
                // start the software fallback.
                this.setState(STATE_ERROR, e);
            }

        }
        /**
         * Notifies only when the state changes, but always stores it. An error reaches onError
         * before onStateChanged, except a NoAbilityDecodeException from a NativeFrameLoader while
         * not playing, which switches decoders and returns without notifying or storing
         * STATE_ERROR.
         */
        void setState(int state, Object arg) {
            if (this.mState != state) {
                switch(state) {
                    case STATE_READY:
                        if (this.mState == STATE_PLAYING) {
                            this.resetRenderers();
                        }
                        break;
                    case STATE_ERROR:
                        Throwable err = (Throwable) arg;
                        if (this.mState != STATE_PLAYING && err != null && err instanceof NoAbilityDecodeException && VideoPlayer.this.demuxer instanceof NativeFrameLoader) {
                            this.switchToSoftwareDecoder();
                            return;
                        }
                        VideoPlayer.this.error = err;
                        PlayerListener listener;
                        synchronized (VideoPlayer.this) {
                            listener = VideoPlayer.this.listener;
                        }
                        if (listener != null) {
                            listener.onError(err);
                        }
                        break;
                    default:
                        break;
                }
                PlayerListener listener;
                synchronized (VideoPlayer.this) {
                    listener = VideoPlayer.this.listener;
                }
                if (listener != null) {
                    listener.onStateChanged(state);
                }
            }
            this.mState = state;
        }
        /**
         * Replaces the demuxer with an FFmpegDecoder of the stored path, buffer size and output
         * size, resets track, prepared and error state, sets mState without notifying, and reruns
         * initTracks on this thread.
         */
        private void switchToSoftwareDecoder() {
            FFmpegBaseDecoder decoder = new FFmpegDecoder(VideoPlayer.this.path, VideoPlayer.this.bufferSize);
            decoder.setOutputSize(VideoPlayer.this.width, VideoPlayer.this.height);
            VideoPlayer.this.demuxer = decoder;
            this.prepared = false;
            this.videoInfo = null;
            this.audioInfo = null;
            this.mState = STATE_INIT;
            VideoPlayer.this.error = null;
            this.initTracks();
        }
        /**
         * Takes track indices from getPixels, configures a renderer for each track it supports and
         * records the chosen indices in dependentPixels; the scan stops once both a video and an
         * audio track are held or the indices run out.
         */
        private void initTracks() {
            VideoPlayer.this.demuxer.init();
            int j = 0;
            int[] dependentPixels = new int[2];
            this.selectedTrack = -1;
            int[] pixels = VideoPlayer.this.demuxer.getPixels();
            int i = 0;

            while (true) {
                TrackInfo track;
                // Runs when the scan ends: with no track chosen (j == 0) it throws
                // NoSupportedRenderException; otherwise it rewinds to 0, passes the j chosen
                // indices to copyFrames, prepares the demuxer and starts output.
                while (i >= pixels.length || this.videoInfo != null && this.audioInfo != null) {
                    if (j <= 0) {
                        throw new NoSupportedRenderException(VideoPlayer.this.path);
                    }

                    VideoPlayer.this.demuxer.seek(0L);
                    VideoPlayer.this.demuxer.copyFrames(dependentPixels, j);
                    VideoPlayer.this.demuxer.prepare();
                    this.prepared = true;
                    // At position 0, playing waits for frames of both tracks when both exist (or
                    // without indices otherwise) before the first tick, and paused shows the
                    // current video frame. A non-zero position from an early seek is replayed as
                    // MSG_SEEK after 100 ms.
                    if (VideoPlayer.this.position.get() == 0L) {
                        if (VideoPlayer.this.playing) {
                            this.setState(STATE_WAITING, null);
                            if (this.videoInfo != null && this.audioInfo != null && this.videoInfo.trackIndex != -1 && this.audioInfo.trackIndex != -1) {
                                this.waitForFrames(this.obtainMessage(MSG_RENDER_FRAMES), -1L, this.videoInfo.trackIndex, this.audioInfo.trackIndex);
                            } else {
                                this.waitForFrames(this.obtainMessage(MSG_RENDER_FRAMES), -1L);
                            }
                        } else {
                            this.renderCurrentFrame();
                        }
                    } else {
                        Message msg = VideoPlayer.this.handler.obtainMessage(MSG_SEEK);
                        msg.obj = VideoPlayer.this.position.get();
                        this.sendMessageDelayed(msg, 100L);
                    }
                    return;
                }
                track = VideoPlayer.this.demuxer.getTrackInfo(pixels[i]);
                if (track.isVideoType) {
                    // Tracks whose renderer is missing or rejects them are skipped.
                    if (VideoPlayer.this.videoRenderer == null || !VideoPlayer.this.videoRenderer.supports(track)) {
                        ++i;
                        continue;
                    }
                    this.videoInfo = track;
                    dependentPixels[j++] = track.trackIndex;
                    this.videoSink = VideoPlayer.this.videoRenderer;
                    this.videoSink.configure(track);
                } else {
                    if (VideoPlayer.this.audioRenderer == null || !VideoPlayer.this.audioRenderer.supports(track)) {
                        ++i;
                        continue;
                    }
                    this.audioInfo = track;
                    dependentPixels[j++] = track.trackIndex;
                    this.audioSink = VideoPlayer.this.audioRenderer;
                    this.audioSink.configure(track);
                }
                ++i;
            }
        }
        private Disposable loadSubscription;
        /**
         * Subscribes to the demuxer's frame availability for the given indices with a timeout and
         * delivers on this looper. The first item or a timeout sends msg; any other error recycles
         * it and raises STATE_ERROR; completion recycles it and moves to STATE_STOPPED. Each path
         * first cancels the subscription, so at most one wait is live.
         */
        private void waitForFrames(final Message msg, long waitTime, int... parts) {
            this.cancelWait();
            // -1 means the 10000 ms default.
            long unit = waitTime == -1L ? 10000L : waitTime;

            this.loadSubscription = VideoPlayer.this.demuxer.observeFrames(parts).timeout(unit, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.from(this.getLooper())).subscribe(new Consumer<Integer>() {
                    @Override
                    public final void accept(Integer avail) throws Exception {
                        cancelWait();
                        sendMessage(msg);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public final void accept(Throwable throwable) throws Exception {
                        cancelWait();
                        if (throwable instanceof TimeoutException) {
                            sendMessage(msg);
                        } else {
                            msg.recycle();
                            setState(STATE_ERROR, throwable);
                        }
                    }
                }, new Action() {
                    @Override
                    public final void run() throws Exception {
                        msg.recycle();
                        cancelWait();
                        setState(STATE_STOPPED, null);
                    }
                });
        }
        /**
         * Disposes the pending wait so its callbacks cannot send a stale message after a seek,
         * pause or destroy.
         */
        final void cancelWait() {
            if (this.loadSubscription != null) {
                this.loadSubscription.dispose();
                this.loadSubscription = null;
            }
        }
        /**
         * One playback tick: advances the clock, renders or drops the head frame of each track,
         * then schedules the next tick. Does nothing unless playing.
         */
        private void renderFrames() {
            if (VideoPlayer.this.playing) {
                this.cancelWait();
                // Nothing ready yet: wait up to 10 s and retry through MSG_RENDER_FRAMES.
                if (!VideoPlayer.this.demuxer.isReady()) {
                    this.setState(STATE_WAITING, null);
                    this.waitForFrames(this.obtainMessage(MSG_RENDER_FRAMES), -1L);
                } else {
                    // On entering PLAYING, lastTickUs is set to now, so time spent paused or
                    // waiting is not added to position.
                    if (this.mState != STATE_PLAYING) {
                        this.lastTickUs = System.nanoTime() / 1000L;
                        this.setState(STATE_PLAYING, null);
                    }

                    // dt is the microseconds since the last tick; delta1 is the advanced position.
                    long dt = System.nanoTime() / 1000L - this.lastTickUs;
                    long delta1 = VideoPlayer.this.position.addAndGet(dt);
                    long minDiffA = 0L;
                    long minDiff = 0L;
                    FrameInfo frame;
                    long pts;

                    // Per track, pts = frame.pts − position. With dropThreshold 60000: −70000 is
                    // dropped, −10000 or 50000 is rendered and removed, and 80000 stays queued and
                    // is recorded as the time to wait.
                    if (this.audioInfo != null) {
                        frame = VideoPlayer.this.demuxer.getFrameInfo(this.audioInfo.trackIndex);
                        if (frame != null) {
                            pts = frame.pts - delta1;
                            if (pts < (long) (-VideoPlayer.this.dropThreshold)) {
                                VideoPlayer.this.demuxer.remove(this.audioInfo.trackIndex);
                            } else if (pts < (long) VideoPlayer.this.dropThreshold) {
                                this.audioSink.renderFrame(frame, frame.pts);
                                VideoPlayer.this.demuxer.remove(this.audioInfo.trackIndex);
                            } else {
                                minDiffA = pts;
                            }
                        }
                    }
                    if (this.videoInfo != null) {
                        frame = VideoPlayer.this.demuxer.getFrameInfo(this.videoInfo.trackIndex);
                        if (frame != null) {
                            pts = frame.pts - delta1;
                            if (pts < (long) (-VideoPlayer.this.dropThreshold)) {
                                VideoPlayer.this.demuxer.remove(this.videoInfo.trackIndex);
                            } else if (pts < (long) VideoPlayer.this.dropThreshold) {
                                this.videoSink.renderFrame(frame, frame.pts);
                                VideoPlayer.this.demuxer.remove(this.videoInfo.trackIndex);
                            } else {
                                minDiff = pts;
                            }
                        }
                    }
                    // The next dt is measured from here.
                    this.lastTickUs = System.nanoTime() / 1000L;
                    this.removeMessages(MSG_RENDER_FRAMES);
                    // Both tracks early: delay by the nearer one, e.g. 80000 and 120000 µs give 80
                    // ms. Only one early: wait on frame availability instead. Neither: tick again
                    // at once.
                    if (minDiffA > 0L && minDiff > 0L) {
                        //都是整好了，可等待最小的刷新
                        this.sendEmptyMessageDelayed(MSG_RENDER_FRAMES, Math.min(minDiffA, minDiff) / 1000L);
                    } else if (minDiffA > 0L || minDiff > 0L) {
                        //有一个需要等待
                        this.waitForFrames(this.obtainMessage(MSG_RENDER_FRAMES), Math.min(minDiffA, minDiff) / 1000L);
                    } else {
                        this.sendEmptyMessage(MSG_RENDER_FRAMES);
                    }
                }
            }
        }
        /**
         * Clears per-renderer state, such as PlayerRenderer's last pts and FrameQueue's buffer
         * pool, when playback leaves PLAYING for READY.
         */
        private void resetRenderers() {
            if (this.videoSink != null) {
                this.videoSink.reset();
            }
            if (this.audioSink != null) {
                this.audioSink.reset();
            }

        }
        /**
         * Shows the head video frame without removing it, passing the clock position instead of
         * the frame pts; with no frame yet it waits and retries via MSG_RENDER_ONE. Nothing
         * happens without a video track.
         */
        private void renderCurrentFrame() {
            int trackIndex = this.videoInfo != null ? this.videoInfo.trackIndex : -1;
            if (trackIndex >= 0) {
                FrameInfo frame = VideoPlayer.this.demuxer.getFrameInfo(trackIndex);
                if (frame != null) {
                    this.setState(STATE_READY, null);
                    if (this.videoSink != null) {
                        this.videoSink.renderFrame(frame, VideoPlayer.this.position.get());
                    }
                } else {
                    this.setState(STATE_WAITING, null);
                    this.waitForFrames(this.obtainMessage(MSG_RENDER_ONE), -1L);
                }
            }
        }
    }
}
