/*
 * Connects a player built on AudioPlayer to one Listener: setOnPreparedListener chains its own
 * callback in front of the caller's, audio focus changes become a pause flag, and release reports
 * after the base has finished.
 */
package com.lemon.faceu.sdk.player;

import android.media.AudioManager;
import android.media.MediaPlayer;

import com.lemon.faceu.sdk.audio.AudioPlayer;

/**
 * A video's MediaPlayer that tells its listener when it is ready (prepared), when it should pause
 * (the app lost the audio focus) and when it is released.
 */
public class MediaPlayerWrapper extends AudioPlayer {

    public interface Listener {
        /** shouldPause: the app no longer holds the audio focus. */
        void onPlayStateChanged(boolean shouldPause);

        void onReady();

        void onReleased();
    }

    private final Listener listener;

    public MediaPlayerWrapper(Listener listener) {
        super(null);
        this.listener = listener;
    }

    @Override
    public void setOnPreparedListener(final OnPreparedListener preparedListener) {
        super.setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                listener.onReady();
                // onReady has already run at this point, so the Listener hears of preparation even
                // when preparedListener is null.
                if (preparedListener != null) {
                    preparedListener.onPrepared(mp);
                }
            }
        });
    }

    @Override
    public void onFocusChanged(int state) {
        // Every state other than AUDIOFOCUS_GAIN, the transient losses included, means pause.
        listener.onPlayStateChanged(state != AudioManager.AUDIOFOCUS_GAIN);
    }

    @Override
    public void release() {
        super.release();
        listener.onReleased();
    }
}
