/*
 * Shows a video file inside a RelativeLayout through a RebuildTextureView, scaled to fit a given
 * box with its aspect ratio kept, and plays it through a MediaPlayerWrapper. showVideo opens the
 * file, and showVideoInternal attaches the view, sets a scaling matrix and registers the surface
 * listener. When the texture becomes available, openVideo runs on the main looper to create and
 * prepare the player, and preparedListener starts it. A non-looping video closes itself on
 * completion, releasing the player and stream and detaching the view. VideoCallback is told of
 * readiness, pause, start, stop and release.
 */
package com.sollanor.fuport.core.av.widget;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.sollanor.fuport.common.media.MediaUtils;
import com.sollanor.fuport.common.bitmap.ScreenInfo;
import com.sollanor.fuport.uimodule.view.RebuildTextureView;
import com.lemon.faceu.sdk.player.MediaPlayerWrapper;
import com.lemon.faceu.sdk.utils.Logger;
import com.lm.camerabase.utils.MiscUtils;

import java.io.FileInputStream;

/**
 * 使用TextureView制作
 */
public final class VideoWatcher {
    RelativeLayout parentLayout;
    RebuildTextureView textureView;
    FileInputStream videoStream;
    Surface surface;
    VideoCallback callback;
    boolean mLooping = false;
    MediaPlayerWrapper player;
    /**
     * The screen size is only the field default; the constructor replaces it with the box passed
     * in.
     */
    int layoutWidth = ScreenInfo.getDisplayMetrics().widthPixels;
    int layoutHeight = ScreenInfo.getDisplayMetrics().heightPixels;

    TextureView.SurfaceTextureListener surfaceListener = new TextureView.SurfaceTextureListener() {
        @Override
        public final void onSurfaceTextureAvailable(SurfaceTexture surface, final int width, final int height) {
            Logger.d("Movie.VideoWatcherWrap", "onSurfaceTextureAvailable width = %d, height = %d", width, height);
            VideoWatcher.this.surface = new Surface(surface);
            // openVideo runs on a later pass of the main looper, not inside this callback.
            VideoWatcher.this.mUiHandler.post(new Runnable() {
                @Override
                public final void run() {
                    VideoWatcher.this.openVideo();
                }
            });
        }

        @Override
        public final void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        }

        @Override
        public final boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // Only the reference is dropped; the player keeps its old surface until openVideo
            // hands it the next one.
            VideoWatcher.this.surface = null;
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
            // Looping or completion handling is chosen at prepare time, so mLooping must be set
            // before preparation ends.
            if (VideoWatcher.this.mLooping) {
                VideoWatcher.this.player.setLooping(true);
            } else {
                VideoWatcher.this.player.setOnCompletionListener(VideoWatcher.this.completionListener);
            }
            VideoWatcher.this.player.start();
            if (VideoWatcher.this.callback != null) {
                VideoWatcher.this.callback.onStart();
            }
        }
    };

    MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public final void onCompletion(MediaPlayer mp) {
            // close() releases the player and stream and detaches the view before onStop, so
            // isReleased() is already true when the callback runs.
            VideoWatcher.this.close();
            if (VideoWatcher.this.callback != null) {
                VideoWatcher.this.callback.onStop();
            }
        }
    };
    boolean muted = false;
    Handler mUiHandler;

    public interface VideoCallback {
        void onVideoReady();

        void onPaused();

        void onStart();

        void onStop();

        void released();
    }

    /**
     * The view is created here, but only showVideoInternal attaches it, and it passes its own
     * layout params.
     */
    public VideoWatcher(RelativeLayout relativeLayout, int width, int height) {
        this.mUiHandler = new Handler(Looper.getMainLooper());
        this.parentLayout = relativeLayout;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.textureView = new RebuildTextureView(this.parentLayout.getContext());
        this.textureView.setLayoutParams(layoutParams);
        this.layoutWidth = width;
        this.layoutHeight = height;
    }

    public final void showVideo(String videoPath, VideoCallback callback, boolean loop) {
        Logger.d("performance", "VideoWatcherWrap showVideo");
        // An empty path returns before anything is opened or attached.
        if (MiscUtils.isEmpty(videoPath)) {
            return;
        }
        try {
            // If opening fails, videoStream keeps whatever it held before and that value is passed
            // on. With nothing held, showVideoInternal does nothing.
            this.videoStream = new FileInputStream(videoPath);
        } catch (Exception e) {
            Logger.e("Movie.VideoWatcherWrap", "can't get fd from videoPath: " + videoPath);
        }
        showVideoInternal(videoPath, this.videoStream, callback, loop);
    }

    private void showVideoInternal(String videoPath, FileInputStream stream, VideoCallback callback, boolean loop) {
        Logger.d("performance", "showVideoInternal start");
        if (stream != null) {
            this.videoStream = stream;
            this.callback = callback;
            this.mLooping = loop;
            Logger.d("Movie.VideoWatcherWrap", "width start");
            // addView throws IllegalStateException when the view still has a parent, so close()
            // must run before a second showVideo.
            this.parentLayout.addView(this.textureView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // The three entries filled by getVideoInfo are read as width, height and rotation in
            // degrees.
            int[] iArr = new int[3];
            MediaUtils.getVideoInfo(videoPath, iArr);
            int width = iArr[0];
            int height = iArr[1];
            int degree = iArr[2];
            Logger.d("Movie.VideoWatcherWrap", "video width = %d , height = %d", width, height);
            // For a rotated video the sides are swapped so the fit uses the displayed orientation:
            // 1920x1080 at 90 degrees is fitted as 1080x1920.
            if (degree == 90 || degree == 270) {
                int temp = width;
                width = height;
                height = temp;
            }
            PointF pointF = fitSize(this.layoutWidth, this.layoutHeight, width, height);
            Logger.d("Movie.VideoWatcherWrap", "video Container mLayoutWidth = %d , mLayoutWidth = %d", this.layoutWidth, this.layoutHeight);
            Matrix matrix = new Matrix();
            // The view fills its parent, so scaling it about its centre by fitted size over box
            // size letterboxes the video. For a 1080x1920 box and a 1920x1080 video the fit is
            // 1080x607.5, giving scales of 1.0 and about 0.316. The matrix assumes the view is
            // exactly layoutWidth by layoutHeight.
            matrix.setScale(pointF.x / this.layoutWidth, pointF.y / this.layoutHeight, this.layoutWidth / 2, this.layoutHeight / 2);
            this.textureView.setTransform(matrix);
            // The listener is set last, so openVideo runs only after the view and its transform
            // are in place.
            this.textureView.setSurfaceTextureListener(this.surfaceListener);
            Logger.d("performance", "showVideoInternal end");
        }
    }

    /**
     * Fits width by height inside maxWidth by maxHeight with the aspect ratio kept. The cross
     * products compare the two ratios without dividing. When the video is relatively wider than
     * the box, width is pinned to maxWidth and height is scaled; otherwise height is pinned. With
     * both video sides 0 the float division gives NaN for x rather than throwing.
     */
    private static PointF fitSize(int maxWidth, int maxHeight, int width, int height) {
        PointF pointF = new PointF();
        if (maxHeight * width > height * maxWidth) {
            pointF.x = maxWidth;
            pointF.y = ((maxWidth * 1.0f) * height) / width;
        } else {
            pointF.y = maxHeight;
            pointF.x = ((maxHeight * 1.0f) * width) / height;
        }
        return pointF;
    }

    private void openVideo() {
        Logger.d("performance", "openVideo start");
        // After close() the stream is null, so an openVideo still queued on the handler does
        // nothing.
        if (this.videoStream == null) {
            return;
        }
        // A texture recreated while a player exists is handed to that player and playback
        // restarts. An IllegalStateException from an unprepared or invalid player is swallowed.
        if (this.player != null) {
            try {
                this.player.setSurface(this.surface);
                this.player.start();
                return;
            } catch (IllegalStateException e) {
                return;
            }
        }
        this.player = new MediaPlayerWrapper(new MediaPlayerWrapper.Listener() {
            @Override
            public final void onPlayStateChanged(boolean z) {
                // When the flag is true the player is paused and onPaused is reported.
                if (z) {
                    VideoWatcher.this.pause();
                    if (VideoWatcher.this.callback != null) {
                        VideoWatcher.this.callback.onPaused();
                    }
                }
            }

            @Override
            public final void onReady() {
                if (VideoWatcher.this.callback != null) {
                    VideoWatcher.this.callback.onVideoReady();
                }
            }

            @Override
            public final void onReleased() {
                if (VideoWatcher.this.callback != null) {
                    VideoWatcher.this.callback.released();
                }
            }
        });
        try {
            Logger.d("Movie.VideoWatcherWrap", "mMediaPlayer.setDataSource --> 1");
            // An error from any setup step lands in the catch below. The player stays assigned, so
            // a later openVideo takes the existing-player branch.
            this.player.setDataSource(this.videoStream.getFD());
            Logger.d("Movie.VideoWatcherWrap", "mMediaPlayer.setDataSource --> 2");
            this.player.setSurface(this.surface);
            Logger.d("Movie.VideoWatcherWrap", "mMediaPlayer.setDataSource --> 3");
            this.player.setOnPreparedListener(this.preparedListener);
            Logger.d("Movie.VideoWatcherWrap", "mMediaPlayer.setDataSource --> 4");
            // preparedListener starts playback once preparation completes.
            this.player.prepareAsync();
            Logger.d("Movie.VideoWatcherWrap", "mMediaPlayer.setDataSource --> 5");
            // The stored mute state is applied here, so a mute() or unmute() called before the
            // player existed still takes effect.
            if (this.muted) {
                this.player.setVolume(0.0f, 0.0f);
            } else {
                this.player.setVolume(1.0f, 1.0f);
            }
            Logger.d("performance", "openVideo end");
            Logger.d("Movie.VideoWatcherWrap", "init MediaPlayer");
        } catch (Exception e) {
            Logger.e("Movie.VideoWatcherWrap", "MediaPlayer init failed, " + e.getMessage());
        }
    }

    public final void close() {
        try {
            // An exception from release() skips removeTextureView(), and any exception from either
            // call is swallowed.
            release();
            removeTextureView();
        } catch (Exception e) {
        }
    }

    public final void pause() {
        if (this.player != null) {
            try {
                this.player.pause();
            } catch (IllegalStateException e) {
            }
        }
    }

    public final void resume() {
        if (this.player != null) {
            try {
                this.player.start();
            } catch (IllegalStateException e) {
            }
        }
    }

    private void release() {
        Logger.d("Movie.VideoWatcherWrap", "release");
        if (this.player != null) {
            try {
                // stop() can throw IllegalStateException in some states; it is ignored so that
                // release() still runs.
                this.player.stop();
            } catch (IllegalStateException e) {
            }
            this.player.release();
            this.player = null;
            Logger.d("Movie.VideoWatcherWrap", "release MediaPlayer");
        }
        MiscUtils.safeClose(this.videoStream);
        // Only the player and stream are cleared; callback and surface keep their values.
        this.videoStream = null;
    }

    private void removeTextureView() {
        Logger.d("Movie.VideoWatcherWrap", "removeTextureView");
        if (this.textureView != null) {
            // Clearing the listener first keeps the destroy callback from reaching this object
            // while the view is removed.
            this.textureView.setSurfaceTextureListener(null);
            this.parentLayout.removeView(this.textureView);
        }
    }

    public final void mute() {
        // The flag is kept so openVideo applies it to a player created later.
        this.muted = true;
        if (this.player != null) {
            this.player.setVolume(0.0f, 0.0f);
        }
    }

    public final void unmute() {
        this.muted = false;
        if (this.player != null) {
            this.player.setVolume(1.0f, 1.0f);
        }
    }

    public final boolean isReleased() {
        // True whenever the view has no parent, which also holds before the first showVideo.
        return this.textureView.getParent() == null;
    }

    public final boolean isShowing() {
        try {
            // Any Throwable from isPlaying is logged and reported as not showing.
            return this.player != null && this.player.isPlaying();
        } catch (Throwable th) {
            Logger.e("Movie.VideoWatcherWrap", "isShowing", th);
            return false;
        }
    }
}
