/*
 * Registers itself with the AudioFocusManager singleton on start and unregisters on stop or
 * release. The manager's focus callbacks become shouldStop signals for the listener, which may be
 * null; every call to it is guarded.
 */
package com.lemon.faceu.sdk.audio;

import android.media.AudioManager;
import android.media.MediaPlayer;

/**
 * A MediaPlayer that asks the app's {@link AudioFocusManager} for focus when it starts and tells
 * its listener whether it should stop when the focus changes.
 */
public class AudioPlayer extends MediaPlayer implements AudioFocusManager.FocusListener {

    public interface Listener {
        void onPlaybackStart();

        /** shouldStop: the app no longer holds the audio focus. */
        void onStateChanged(boolean shouldStop);

        void onPlaybackEnd();
    }

    private final Listener listener;

    public AudioPlayer(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void start() throws IllegalStateException {
        AudioFocusManager focus = AudioFocusManager.InstanceHolder.INSTANCE;
        // The manager's listener collection is changed only under a lock on the manager itself,
        // here and in endPlayback.
        synchronized (focus) {
            focus.listeners.add(this);
        }
        // Registration comes before playback starts, and focus is requested only after the
        // listener hears of the start.
        super.start();
        if (listener != null) {
            listener.onPlaybackStart();
        }
        focus.requestFocus();
    }

    @Override
    public void stop() throws IllegalStateException {
        super.stop();
        endPlayback();
    }

    @Override
    public void release() {
        super.release();
        endPlayback();
    }

    @Override
    public void onFocusChanged(int state) {
        if (listener != null) {
            // Any state other than AUDIOFOCUS_GAIN, transient losses included, means shouldStop is
            // true.
            listener.onStateChanged(state != AudioManager.AUDIOFOCUS_GAIN);
        }
    }

    /** Called once the player stops following the focus (stopped or released). */
    void onPlaybackEnd() {
        if (listener != null) {
            listener.onPlaybackEnd();
        }
    }

    private void endPlayback() {
        AudioFocusManager focus = AudioFocusManager.InstanceHolder.INSTANCE;
        boolean followed;
        synchronized (focus) {
            // remove reports whether the player was still registered, so stop followed by release
            // ends playback only once.
            followed = focus.listeners.remove(this);
        }
        if (followed) {
            onPlaybackEnd();
        }
    }
}
