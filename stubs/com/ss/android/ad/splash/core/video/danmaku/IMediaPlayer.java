// Stand-in for the splash-ad SDK's IMediaPlayer (outside SDK, not served): the player interface the video
// wrapper drives; AndroidMediaPlayer puts it onto android.media.MediaPlayer.
package com.ss.android.ad.splash.core.video.danmaku;

import android.content.Context;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Player contract whose positions are long and whose listener callbacks receive the IMediaPlayer
 * itself, so callers never handle the platform player type.
 */
public interface IMediaPlayer {
    void setDataSource(String path) throws IOException;

    void setDisplay(SurfaceHolder holder);

    void setSurface(Surface surface);

    void setWakeMode(Context context, int mode);

    void setScreenOnWhilePlaying(boolean screenOn);

    void setLooping(boolean looping);

    void setVolume(float left, float right);

    void start();

    void pause();

    void stop();

    void reset();

    void release();

    void seekTo(long msec);

    long getDuration();

    long getCurrentPosition();

    void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);

    void setOnCompletionListener(OnCompletionListener listener);

    void setOnErrorListener(OnErrorListener listener);

    void setOnInfoListener(OnInfoListener listener);

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnSeekCompleteListener(OnSeekCompleteListener listener);

    interface OnBufferingUpdateListener {
        void onBufferingUpdate(IMediaPlayer mp, int percent);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    interface OnErrorListener {
        boolean onError(IMediaPlayer mp, int what, int extra);
    }

    interface OnInfoListener {
        boolean onInfo(IMediaPlayer mp, int what, int extra);
    }

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnSeekCompleteListener {
        void onSeekComplete(IMediaPlayer mp);
    }
}
