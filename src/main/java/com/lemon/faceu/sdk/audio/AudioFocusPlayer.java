/*
 * Passes a null base listener and overrides both hooks, so focus changes and playback end reach
 * the focus listener instead.
 */
package com.lemon.faceu.sdk.audio;

import android.media.AudioManager;

/**
 * An {@link AudioPlayer} whose listener hears of the focus itself: gained, lost (true for good,
 * false for a while) and abandoned once the player stops or is released.
 */
public class AudioFocusPlayer extends AudioPlayer {

    public interface AudioFocusListener {
        void onFocusLost(boolean lost);

        void onFocusGained();

        void onFocusAbandoned();
    }

    private final AudioFocusListener focusListener;

    public AudioFocusPlayer(AudioFocusListener focusListener) {
        super(null);
        this.focusListener = focusListener;
    }

    @Override
    public void onFocusChanged(int state) {
        if (state == AudioManager.AUDIOFOCUS_GAIN) {
            focusListener.onFocusGained();
        } else {
            // Every state but AUDIOFOCUS_GAIN lands here; only AUDIOFOCUS_LOSS gives true, so a
            // transient loss gives false.
            focusListener.onFocusLost(state == AudioManager.AUDIOFOCUS_LOSS);
        }
    }

    @Override
    void onPlaybackEnd() {
        // Runs only when stop or release finds the player still registered with the focus manager.
        focusListener.onFocusAbandoned();
    }
}
