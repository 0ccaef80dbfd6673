/*
 * Hands out integer audio ids, keeps their paths and play state, and forwards each call to one
 * shared AudioFileFetcher. Calls are ignored until a fetcher exists, which createAudio or
 * startRecording builds on demand, copying in the current data handler and, for createAudio, the
 * mute flag. Destroying the last tracked id releases the fetcher and clears the reference, so the
 * next create builds a new one.
 */
package com.lemon.faceu.openglfilter.movie;

import android.util.SparseArray;
import android.util.SparseBooleanArray;

import com.lemon.faceu.sdk.utils.Logger;

/**
 * Process-wide facade that hands out audio ids and forwards calls to one lazily made
 * AudioFileFetcher. The fetcher is released once the last id is destroyed.
 */
public final class AudioManager {
    public AudioFileFetcher audioFetcher;
    public AudioDataHandler dataHandler;
    public AudioManagerListener listener;
    private static AudioManager instance;
    /**
     * Ids start at 1 and only grow, so a destroyed id is never reissued; the first two createAudio
     * calls return 1 and then 2.
     */
    private int mId = 1;
    /**
     * Kept here so that a fetcher built later by createAudio starts with the last requested mute
     * state.
     */
    private boolean muted;
    private SparseArray<String> idToPath = new SparseArray<>();
    /**
     * SparseBooleanArray.get defaults to false, so isPlaying reports false for an id that was
     * never played.
     */
    private SparseBooleanArray playingState = new SparseBooleanArray();

    private AudioManager() {}

    public static AudioManager getInstance() {
        if (instance == null) {
            instance = new AudioManager();
        }
        return instance;
    }

    public final int createAudio(String path) {
        int id = mId;
        mId += 1;
        if (audioFetcher == null) {
            audioFetcher = new AudioFileFetcher();
        }
        // Reassigned on every call so a handler set on the manager after the fetcher was built
        // still reaches it.
        audioFetcher.dataHandler = dataHandler;
        //设置mute状态
        audioFetcher.setMuted(muted);
        audioFetcher.addAudioFile(id, path);
        idToPath.put(id, path);
        Logger.i("AudioManager", "create audio by id " + id + " path is " + path);
        if (listener != null) {
            listener.onAudioCreated();
        }
        return id;
    }

    /**
     * With no fetcher yet, a new one is made with only this sink attached and no audio file, as
     * the second log line notes.
     */
    public final void startRecording(IAudioDataSink dataCallback) {
        if (audioFetcher != null) {
            audioFetcher.dataHandler = dataHandler;
            audioFetcher.addAudioPipe(dataCallback);
            Logger.i("AudioManager", "start record use audio data ");
        } else {
            audioFetcher = new AudioFileFetcher();
            audioFetcher.dataHandler = dataHandler;
            audioFetcher.addAudioPipe(dataCallback);
            Logger.i("AudioManager", "start record use empty data ");
        }

    }

    public final void setLoop(int id, boolean loop) {
        if (audioFetcher != null) {
            audioFetcher.setLoop(id, loop);
            Logger.i("AudioManager", "set loop by id " + id);
        }
    }

    public final void play(int id, float start) {
        if (audioFetcher != null) {
            // Playing an id that is already playing stops it first, so play always restarts from
            // the given start.
            if (isPlaying(id)) {
                stop(id);
            }
            audioFetcher.playAudio(id, start);
            playingState.put(id, true);
            Logger.i("AudioManager", "play audio by id " + id);
        }
    }

    public final void pause(int id) {
        if (audioFetcher != null) {
            audioFetcher.pauseAudio(id);
            playingState.put(id, false);
            Logger.i("AudioManager", "pause audio by id " + id);
        }
    }

    public final void resume(int id) {
        if (audioFetcher != null) {
            audioFetcher.resumeAudio(id);
            playingState.put(id, true);
            Logger.i("AudioManager", "resume audio by id " + id);
        }
    }

    public final void stop(int id) {
        if (audioFetcher != null) {
            audioFetcher.stopAudio(id);
            playingState.put(id, false);
            Logger.i("AudioManager", "stop audio by id " + id);
        }

    }

    /**
     * Only ids kept in idToPath count toward releasing the fetcher; when the map empties, the
     * fetcher is released and set to null. The listener is called on every call, whether or not
     * other ids remain.
     */
    public final void destroyAudioId(int id) {
        if (audioFetcher != null) {
            audioFetcher.destroyAudio(id);
        }
        Logger.i("AudioManager", "destroy audio by id " + id);
        idToPath.remove(id);
        if (idToPath.size() == 0 && audioFetcher != null) {
            audioFetcher.release();
            audioFetcher = null;
        }
        if (listener != null) {
            listener.onAllAudioDestroyed();
        }
    }

    /**
     * The flag is stored even without a fetcher, so createAudio can apply it later.
     */
    public final void setMuted(boolean mute) {
        if (audioFetcher != null) {
            audioFetcher.setMuted(mute);
        }
        muted = mute;
        Logger.i("AudioManager", "mute all audio track: " + mute);
    }

    public final boolean isPlaying(int id) {
        return playingState.get(id);
    }

    public final void setListener(AudioManagerListener listener) {
        this.listener = listener;
    }

    public interface AudioManagerListener {

        void onAudioCreated();

        void onAllAudioDestroyed();
    }
}
