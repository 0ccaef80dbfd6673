/*
 * Requests permanent audio focus on the music stream and passes the resulting focus state to
 * registered listeners. The system callback and requestFocus both update mState and then call
 * notifyListeners. notifyListeners copies the listener set under the object lock before calling
 * each listener. The constructor reads AudioContext.instance, so AudioContext.init must have run
 * first.
 */
package com.lemon.faceu.sdk.audio;

import android.content.Context;
import android.media.AudioManager;

import com.lemon.faceu.sdk.utils.Logger;

import java.util.HashSet;
import java.util.Set;

public final class AudioFocusManager {

    AudioManager mAudioManager;
    /**
     * Starts at a value other than AUDIOFOCUS_GAIN, so the first requestFocus always asks the
     * system.
     */
    int mState = -2;
    Set<FocusListener> listeners = new HashSet<>();

    AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public final void onAudioFocusChange(int state) {
            //loss 彻底失去焦点
            if(state == AudioManager.AUDIOFOCUS_LOSS) {
                Logger.d("AudioFocusRequest", "audio focus loss");
                // On permanent loss the focus is handed back, so a later requestFocus must ask the
                // system again; mState still records the loss below.
                mAudioManager.abandonAudioFocus(this);
            }
            mState = state;
            notifyListeners();
        }
    };

    static final class InstanceHolder {
        static final AudioFocusManager INSTANCE = new AudioFocusManager();
    }

    public AudioFocusManager() {
        mAudioManager = (AudioManager) AudioContext.instance.mContext.getSystemService(Context.AUDIO_SERVICE);
    }

    public static interface FocusListener {
        void onFocusChanged(int state);
    }

    public synchronized final void requestFocus() {
        // Skips the system request while focus is already held, but listeners are still notified
        // with the current state.
        if(mState != AudioManager.AUDIOFOCUS_GAIN) {
            int result = mAudioManager.requestAudioFocus(focusListener,
                    // Use the music stream.
                    AudioManager.STREAM_MUSIC,
                    // Request permanent focus.
                    AudioManager.AUDIOFOCUS_GAIN);

            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                mState = AudioManager.AUDIOFOCUS_GAIN;
            }
        }
        notifyListeners();
    }

    final void notifyListeners() {
        Set<FocusListener> listeners;
        synchronized (AudioFocusManager.this) {
            // Copying under the lock lets listeners run without holding it and lets the set change
            // while the loop runs.
            listeners = new HashSet<FocusListener>(AudioFocusManager.this.listeners);
        }
        for (FocusListener listener : listeners) {
            Logger.d("AudioFocusRequest", "["+listener+"] fire focus change state: " + mState);
            listener.onFocusChanged(mState);
        }
    }

}
