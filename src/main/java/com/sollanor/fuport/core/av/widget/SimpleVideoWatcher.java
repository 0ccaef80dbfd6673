/*
 * Plays a local video file through a MediaPlayer onto the Surface of a TextureView, and starts
 * only when four things hold together: a player exists, its asynchronous preparation has finished,
 * the texture's Surface is live, and the caller wants playback. The surface, prepare and
 * completion listeners each update one of those flags and then call playWhenReady, so whichever
 * event arrives last starts playback. The player subclass built in initPlayer runs a 16 ms
 * progress loop on the main looper and forwards start and pause to PlaybackCallback. seekPosition
 * carries the playback point across pauses and surface loss, and release resets the flags before a
 * fresh initPlayer.
 */
package com.sollanor.fuport.core.av.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.view.TextureView;
import android.widget.RelativeLayout;

import com.lemon.faceu.sdk.utils.Logger;
import com.lm.components.utils.IoUtils;

import java.io.FileInputStream;
import java.io.IOException;

public final class SimpleVideoWatcher {
    /**
     * 播放回调
     */
    public interface PlaybackCallback {
        void onPrepared();

        void onCompletion();

        void onProgress(int progress, int duration);

        void onPause();

        void onStart();

        void onStop();
    }

    FileInputStream videoStream;
    boolean mLooping = false;
    Surface surface;
     RelativeLayout parentLayout;
    PlaybackCallback callback;
    /**
     * Playback position in milliseconds. It is stored on pause, on surface loss and by seekTo,
     * applied by playWhenReady right after each start, and reset to 0 on completion and release.
     */
    int seekPosition;
    /**
     * The caller's wish to play. It starts true and is set by resume, cleared by pause, completion
     * and release; while it is false no listener event starts the player.
     */
    boolean playWhenReady2 = true;
    /**
     * True only after the current player's onPrepared. Until then seeks are only stored and starts
     * are deferred.
     */
    boolean prepared = false;
    boolean surfaceReady = false;

    /**
     * Set when a non-looping video ends and cleared by the next start; the completion listener
     * uses it to drop a second completion report.
     */
    boolean playbackCompleted;
    TextureView textureView;
    public MediaPlayer mMediaPlayer;

    TextureView.SurfaceTextureListener surfaceListener = new TextureView.SurfaceTextureListener() {
        @Override
        public final void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            // A new Surface wraps each available SurfaceTexture, so it is never null here and
            // surfaceReady is true on this path.
            Surface surface2 = new Surface(surface);
            Logger.d("Movie.SimpleVideoWatcherWrap", "setupSurface:" + surface2);
            SimpleVideoWatcher.this.surface = surface2;
            SimpleVideoWatcher.this.surfaceReady = surface2 != null;
            if (SimpleVideoWatcher.this.mMediaPlayer != null) {
                if (SimpleVideoWatcher.this.surfaceReady) {
                    // Reapplies the stored position before the new Surface is attached; when the
                    // video had already ended, 500 ms is subtracted from it.
                    SimpleVideoWatcher.this.seekTo(SimpleVideoWatcher.this.playbackCompleted ? SimpleVideoWatcher.this.seekPosition - 500 : SimpleVideoWatcher.this.seekPosition);
                }
                SimpleVideoWatcher.this.mMediaPlayer.setSurface(surface2);
            }
            if (SimpleVideoWatcher.this.surfaceReady) {
                SimpleVideoWatcher.this.playWhenReady();
            } else if (SimpleVideoWatcher.this.mMediaPlayer.isPlaying()) {
                SimpleVideoWatcher.this.seekPosition = SimpleVideoWatcher.this.mMediaPlayer.getCurrentPosition();
                SimpleVideoWatcher.this.mMediaPlayer.pause();
            }
        }

        @Override
        public final void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        }

        @Override
        public final boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // Treats loss of the texture as the surface becoming unavailable: the player is
            // detached from any Surface, and if it was playing its position is saved and it
            // pauses, so playback on a later texture resumes from there.
            Surface surface2 = null;
            Logger.d("Movie.SimpleVideoWatcherWrap", "setupSurface:" + surface2);
            SimpleVideoWatcher.this.surface = surface2;
            SimpleVideoWatcher.this.surfaceReady = surface2 != null;
            if (SimpleVideoWatcher.this.mMediaPlayer != null) {
                if (SimpleVideoWatcher.this.surfaceReady) {
                    SimpleVideoWatcher.this.seekTo(SimpleVideoWatcher.this.playbackCompleted ? SimpleVideoWatcher.this.seekPosition - 500 : SimpleVideoWatcher.this.seekPosition);
                }
                SimpleVideoWatcher.this.mMediaPlayer.setSurface(surface2);
            }
            if (SimpleVideoWatcher.this.surfaceReady) {
                SimpleVideoWatcher.this.playWhenReady();
            } else if (SimpleVideoWatcher.this.mMediaPlayer != null && SimpleVideoWatcher.this.mMediaPlayer.isPlaying()) {
                SimpleVideoWatcher.this.seekPosition = SimpleVideoWatcher.this.mMediaPlayer.getCurrentPosition();
                SimpleVideoWatcher.this.mMediaPlayer.pause();
            }
            // Returning false tells TextureView not to release the SurfaceTexture itself.
            return false;
        }

        @Override
        public final void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }
    };

    MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public final void onPrepared(MediaPlayer mp) {
            Logger.d("Movie.SimpleVideoWatcherWrap", "onPrepared:" + mp);
            // Ignores callbacks from a player that has since been replaced or released.
            if (mp != SimpleVideoWatcher.this.mMediaPlayer) {
                return;
            }
            SimpleVideoWatcher.this.prepared = true;
            if (SimpleVideoWatcher.this.callback != null) {
                SimpleVideoWatcher.this.callback.onPrepared();
            }
            SimpleVideoWatcher.this.playWhenReady();
        }
    };

    MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public final void onCompletion(MediaPlayer mp) {
            if (mp != SimpleVideoWatcher.this.mMediaPlayer) {
                return;
            }
            // A completion before preparation, or a repeat after completion was already handled,
            // is dropped.
            if (!SimpleVideoWatcher.this.prepared || SimpleVideoWatcher.this.playbackCompleted) {
                return;
            }
            if (SimpleVideoWatcher.this.callback != null) {
                // Reports duration over duration, so listeners see progress reach the end even if
                // the last 16 ms tick fell short of it.
                SimpleVideoWatcher.this.callback.onProgress(SimpleVideoWatcher.this.mMediaPlayer.getDuration(), SimpleVideoWatcher.this.mMediaPlayer.getDuration());
                SimpleVideoWatcher.this.callback.onCompletion();
            }
            // Rewinds for the next play and clears playWhenReady2, so a later surface or prepare
            // event does not restart the video; resume() plays it again from 0.
            SimpleVideoWatcher.this.seekPosition = 0;
            SimpleVideoWatcher.this.playWhenReady2 = false;
            SimpleVideoWatcher.this.playbackCompleted = true;
        }
    };

    Runnable progressRunnable = new Runnable() {
        @Override
        public final void run() {
            // Without a player, or before preparation, it reports nothing and does not repost,
            // which also ends the loop.
            if (SimpleVideoWatcher.this.mMediaPlayer != null && SimpleVideoWatcher.this.prepared) {
                int currentPosition = SimpleVideoWatcher.this.mMediaPlayer.getCurrentPosition();
                int duration = SimpleVideoWatcher.this.mMediaPlayer.getDuration();
                if (SimpleVideoWatcher.this.callback != null) {
                    SimpleVideoWatcher.this.callback.onProgress(currentPosition, duration);
                }
                long uptimeMillis = SystemClock.uptimeMillis();
                if (SimpleVideoWatcher.this.mMediaPlayer.isPlaying()) {
                    // Reruns a display frame (16 ms) later for as long as the player is playing.
                    // Pausing ends the loop, and start() begins it again.
                    SimpleVideoWatcher.this.mUiHandler.postAtTime(this, uptimeMillis + 16);
                }
            }
        }
    };
    public boolean muted = false;
    Handler mUiHandler;

    public SimpleVideoWatcher(Context context) {
        // Bound to the main looper, so the progress loop and its callbacks run on the UI thread.
        this.mUiHandler = new Handler(Looper.getMainLooper());
        this.textureView = new TextureView(context);
        this.textureView.setSurfaceTextureListener(this.surfaceListener);
    }

    public final void pause() {
        // The intent flag is cleared even when nothing is playing, so a pending prepare or surface
        // event will not start playback later.
        this.playWhenReady2 = false;
        if (this.mMediaPlayer != null && this.prepared && this.mMediaPlayer.isPlaying()) {
            this.mMediaPlayer.pause();
            // The position is read after pausing, so resume restarts at the frame where playback
            // stopped.
            this.seekPosition = this.mMediaPlayer.getCurrentPosition();
        }
    }

    public final void resume() {
        this.playWhenReady2 = true;
        playWhenReady();
    }

    final void playWhenReady() {
        Logger.d("Movie.SimpleVideoWatcherWrap", "playWhenReady, surfaceReady:" + this.surfaceReady + ", playReady:" + this.prepared + ",playwhenready:" + this.playWhenReady2);
        // All four conditions must hold; otherwise the call does nothing and the next listener
        // event tries again.
        if (this.mMediaPlayer != null && this.prepared && this.surfaceReady && this.playWhenReady2) {
            if (this.playbackCompleted) {
                this.playbackCompleted = false;
            }
            Logger.d("Movie.SimpleVideoWatcherWrap", "playWhenReady：" + this.seekPosition);
            // start() runs the override from initPlayer, which restarts the progress loop and
            // fires onStart. The seek follows, so a pause at 4.2 s stores 4200 and playback
            // resumes there.
            this.mMediaPlayer.start();
            this.mMediaPlayer.seekTo(this.seekPosition);
        }
    }

    public final void seekTo(int i) {
        // Without a player the position is discarded. With an unprepared one it is only stored,
        // and playWhenReady applies it after start.
        if (this.mMediaPlayer != null) {
            this.seekPosition = i;
            if (this.prepared) {
                this.mMediaPlayer.seekTo(this.seekPosition);
            }
        }
    }

    public final void destroy() {
        // The listener is detached before the player is released, so no surface callback reaches
        // the player during teardown.
        removeTextureView();
        release();
    }

    final void initPlayer() {
        // Each start cancels any queued progress tick and runs one at once, so only one loop is
        // ever pending. pause forwards to the callback.
        this.mMediaPlayer = new MediaPlayer() {
            @Override
            public final void start() {
                Logger.d("Movie.SimpleVideoWatcherWrap", "start：");
                super.start();
                SimpleVideoWatcher.this.mUiHandler.removeCallbacks(SimpleVideoWatcher.this.progressRunnable);
                SimpleVideoWatcher.this.progressRunnable.run();
                if (SimpleVideoWatcher.this.callback != null) {
                    SimpleVideoWatcher.this.callback.onStart();
                }
            }

            @Override
            public final void pause() {
                super.pause();
                if (SimpleVideoWatcher.this.callback != null) {
                    SimpleVideoWatcher.this.callback.onPause();
                }
            }
        };
        try {
            this.mMediaPlayer.setScreenOnWhilePlaying(true);
            // videoStream must be set before initPlayer; its file descriptor becomes the data
            // source.
            this.mMediaPlayer.setDataSource(this.videoStream.getFD());
            this.mMediaPlayer.setOnPreparedListener(this.preparedListener);
            // surface may still be null here; the surface listener attaches one when the texture
            // becomes available.
            this.mMediaPlayer.setSurface(this.surface);
            // Preparation finishes asynchronously in preparedListener, which sets prepared and
            // tries to start.
            this.mMediaPlayer.prepareAsync();
            if (this.muted) {
                this.mMediaPlayer.setVolume(0.0f, 0.0f);
            } else {
                this.mMediaPlayer.setVolume(1.0f, 1.0f);
            }
            // The completion listener is registered only when not looping, so completion handling
            // never runs for a looping video.
            if (this.mLooping) {
                this.mMediaPlayer.setLooping(true);
            } else {
                this.mMediaPlayer.setOnCompletionListener(this.completionListener);
            }
            this.mMediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public final boolean onInfo(MediaPlayer mp, int what, int extra) {
                    return false;
                }
            });
            this.mMediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                @Override
                public final void onVideoSizeChanged(MediaPlayer mp, int width, int height) {

                }
            });
            Logger.d("Movie.SimpleVideoWatcherWrap", "init MediaPlayer");
        } catch (IOException e) {
            // On failure the player stays assigned but never becomes prepared, so playWhenReady
            // will not start it.
            Logger.e("Movie.SimpleVideoWatcherWrap", "MediaPlayer init failed, " + e.getMessage());
        }
    }

    private void release() {
        if (this.mMediaPlayer != null) {
            try {
                // stop() throws IllegalStateException in some player states, such as before
                // preparation. Swallowing it lets release() and the resets below still run.
                this.mMediaPlayer.stop();
            } catch (IllegalStateException e) {
            }
            this.mMediaPlayer.release();
            this.mMediaPlayer = null;
            // onStop reaches the callback before the callback is cleared below.
            if (this.callback != null) {
                this.callback.onStop();
            }
        }
        IoUtils.safeClose(this.videoStream);
        this.videoStream = null;
        this.callback = null;
        // Every flag goes back to its initial value except playWhenReady2, which ends false, so
        // playback after a new initPlayer needs resume().
        this.playWhenReady2 = false;
        this.prepared = false;
        this.surfaceReady = false;
        this.playbackCompleted = false;
        this.seekPosition = 0;
    }

    private void removeTextureView() {
        Logger.d("Movie.SimpleVideoWatcherWrap", "removeTextureView");
        if (this.textureView != null) {
            this.textureView.setSurfaceTextureListener(null);
            if (this.parentLayout != null) {
                this.parentLayout.removeView(this.textureView);
            }
        }
    }

    public final boolean isShowing() {
        try {
            // isPlaying can throw IllegalStateException for a player in an invalid state; any
            // exception is reported as not showing.
            return this.mMediaPlayer != null && this.mMediaPlayer.isPlaying();
        } catch (Exception e) {
            return false;
        }
    }
}
