/*
 * Multiplexes encoded tracks into one MediaMuxer file, with the muxer driven from a dedicated
 * write thread. Sources are registered with addSource, then start launches the thread. The thread
 * polls each source for its MediaFormat to add a track, starts the muxer and drains every source
 * in turn about every 10 ms while running. release clears running and joins the thread so its
 * end-of-stream drain and source release finish, then stops and releases the muxer. Calls must go
 * constructor, addSource, start, release; addSource after start throws.
 */
package com.lemon.faceu.openglfilter.movie;

import android.annotation.TargetApi;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;

import com.bytedance.article.common.monitor.stack.StackMonitor;
import com.lemon.faceu.openglfilter.core.GlCubeData;
import com.lemon.faceu.sdk.utils.Logger;
import com.lm.components.utils.DirUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * MediaMuxer requires API level 18 (JELLY_BEAN_MR2).
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public final class MuxerWrapper {
    private static final String TAG = "Movie.MovieWriter";

    /**
     * Created in the constructor, fed by the write thread, then stopped, released and set to null
     * by release.
     */
    MediaMuxer muxer;

    Thread writeThread;

    /**
     * start sets running and release clears it; the write thread polls it to end both its format
     * wait and its drain loop.
     */
    boolean running = false;
    boolean muxerStarted = false;

    List<WriterTrack> tracks;

    public interface StartCallback {
        void onWriteStart();
    }

    /**
     * Called on the write thread before any track is added, when set.
     */
    StartCallback startCallback;

    public MuxerWrapper(File outputFile) throws IOException {
        Logger.e(TAG, "MovieWriter outputFile: " + outputFile.toString());
        // Output format 0 is MediaMuxer's MPEG-4 format.
        this.muxer = new MediaMuxer(outputFile.toString(), 0);
        this.tracks = new ArrayList<>();
    }

    /**
     * Non-zero values are converted to degrees and set as the muxer's orientation hint just before
     * it starts.
     */
    int orientation = 0;
    public MuxerWrapper(File outputFile, int orientation) throws IOException {
        this(outputFile);
        this.orientation = orientation;
    }

    public final void addSource(IAudioEncoder iAudioEncoder) {
        // Null sources are ignored.
        if (iAudioEncoder == null) {
            return;
        }
        if (this.running) {
            throw new RuntimeException("addWrite call after start");
        }
        this.tracks.add(new WriterTrack(iAudioEncoder));
    }

    public final void start() {
        this.running = true;
        this.writeThread = new WriteThread();
        this.writeThread.start();
        Logger.i(TAG, "start");
    }

    /**
     * Returns false only if stopping or releasing the muxer threw; a second call skips both steps,
     * since running is false and muxer is null, and returns true.
     */
    public final boolean release() {
        boolean result = true;
        if (this.running) {
            this.running = false;
            Logger.i(TAG, "release");
            try {
                // Joining waits for the final drain with the end flag and for every source to be
                // released.
                this.writeThread.join();
            } catch (InterruptedException e) {
                Logger.e(TAG, "interrupt when wait thread exit.");
            }
        }
        if (this.muxer != null) {
            try {
                // MediaMuxer throws if stop is called when it never started; this is logged and
                // returned as false, and the muxer is still released.
                try {
                    this.muxer.stop();
                } finally {
                    this.muxer.release();
                }
            } catch (Exception e) {
                Logger.e(TAG, "exception on stop, " + e.getMessage());
                StackMonitor.ensureNotReachHere(e);
                result = false;
            }
            this.muxer = null;
        }
        return result;
    }

    final class WriteThread extends Thread {

        @Override
        public final void run() {
            final String endFormat = "getMediaFormat end for writer[%s]";
            final String tag = TAG;
            final String startFormat = "getMediaFormat start for writer[%s]";
            boolean hasVideo = false;
            Logger.i(tag, "writeThread enter");
            if (MuxerWrapper.this.startCallback != null) {
                MuxerWrapper.this.startCallback.onWriteStart();
            }
            for (WriterTrack track : MuxerWrapper.this.tracks) {
                MediaFormat mediaFormat;
                // Polls until the source has a format or running is cleared; a track that never
                // gets one keeps trackIndex -1.
                do {
                    long startTime = System.currentTimeMillis();
                    if (GlCubeData.DEBUG) {
                        Logger.d(tag, startFormat, track.source);
                    }
                    mediaFormat = track.source.getMediaFormat();
                    if (GlCubeData.DEBUG) {
                        Logger.d(tag, endFormat, track.source);
                    }

                    if (mediaFormat != null) {
                        Logger.e(tag, "mMuxer.addTrack ");
                        track.trackIndex = MuxerWrapper.this.muxer.addTrack(mediaFormat);
                        Logger.d(tag, "add track : " + mediaFormat);
                        if (mediaFormat.getString("mime").contains("video")) {
                            hasVideo = true;
                        }
                    }

                    // Sleeps only when the poll returned quickly, so a getMediaFormat call that
                    // took 10 ms or more is retried without delay.
                    if (mediaFormat == null && System.currentTimeMillis() - startTime < 10) {
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            Logger.e(tag, "interrupt exception " + e.getMessage());
                        }
                    }
                } while (mediaFormat == null && MuxerWrapper.this.running);
            }
            // Stopped with no video track: sources are released and the muxer never starts, so
            // release's stop throws and it returns false.
            if (!hasVideo && !MuxerWrapper.this.running) {
                for (WriterTrack track : MuxerWrapper.this.tracks) {
                    track.source.release();
                }
                return;
            }
            if (orientation != 0) {
                MuxerWrapper.this.muxer.setOrientationHint(DirUtils.orientationToDegrees(orientation));
            }
            // Also reached when stopped after a video track was added; the drain loop is then
            // skipped and only the final drain runs.
            MuxerWrapper.this.muxerStarted = true;
            MuxerWrapper.this.muxer.start();
            Logger.i(tag, "muxer start");

            while (MuxerWrapper.this.running) {
                long startTime = System.currentTimeMillis();
                // E.g. a pass taking 3 ms sleeps another 10 ms, so passes are about 13 ms apart; a
                // pass of 10 ms or more repeats at once.
                for (WriterTrack track : MuxerWrapper.this.tracks) {
                    track.source.drainData(MuxerWrapper.this.muxer, track.trackIndex, false);
                }
                if (System.currentTimeMillis() - startTime < 10) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        Logger.d(tag, "interrupt when sleep");
                    }
                }
            }
            // The final drain passes true as the end flag and skips tracks that got no muxer
            // index.
            for (WriterTrack track : MuxerWrapper.this.tracks) {
                if (track.trackIndex != -1) {
                    track.source.drainData(MuxerWrapper.this.muxer, track.trackIndex, true);
                }
            }
            for (WriterTrack track : MuxerWrapper.this.tracks) {
                track.source.release();
            }
            Logger.i(tag, "writeThread exit");
        }
    }

    /**
     * Pairs a source with its muxer track index, which stays -1 until addTrack assigns one.
     */
    static final class WriterTrack {
        IAudioEncoder source;
        int trackIndex;

        public WriterTrack(IAudioEncoder iAudioEncoder) {
            this.source = iAudioEncoder;
            this.trackIndex = -1;
        }
    }
}
