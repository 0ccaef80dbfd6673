/*
 * Implements IAudioEngine by forwarding each per-id call, with the same arguments, to the
 * AudioManager singleton, while start and stop do no work. autoPause and autoResume instead reach
 * into the manager's audioFetcher and set every entry of its playing map to false or true under
 * the fetcher's stateLock, and resume also wakes waiters on that lock. Both do nothing when the
 * manager has no fetcher.
 */
package com.lemon.faceu.openglfilter.audio;

import com.lemon.faceu.openglfilter.movie.AudioFileFetcher;
import com.lemon.faceu.openglfilter.movie.AudioManager;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.pi.IAudioEngine;

public final class AudioEngineImpl implements IAudioEngine {

    /**
     * Public static slot that starts null; nothing in this class assigns it.
     */
    public static AudioEngineImpl instance = null;

    @Override
    public boolean start() {
        // Always reports success without any setup.
        return true;
    }

    @Override
    public void stop() {
    }

    @Override
    public int createAudioId(String audioPath) {
        return AudioManager.getInstance().createAudio(audioPath);
    }

    @Override
    public void setLoop(int audioId, boolean loop) {
        AudioManager.getInstance().setLoop(audioId, loop);
    }

    @Override
    public void play(int audioId, float startOffset) {
        AudioManager.getInstance().play(audioId, startOffset);
    }

    @Override
    public void pause(int audioId) {
        AudioManager.getInstance().pause(audioId);
    }

    @Override
    public void resume(int audioId) {
        AudioManager.getInstance().resume(audioId);
    }

    @Override
    public void stop(int audioId) {
        AudioManager.getInstance().stop(audioId);
    }

    @Override
    public void destroyAudioId(int audioId) {
        AudioManager.getInstance().destroyAudioId(audioId);
    }

    @Override
    public void autoPause() {
        AudioManager manager = AudioManager.getInstance();
        if (manager.audioFetcher != null) {
            AudioFileFetcher fetcher = manager.audioFetcher;
            synchronized (fetcher.stateLock) {
                // Each put reuses a key just read through keyAt, so entries are overwritten in
                // place and none are added while iterating by index.
                for (int i = 0; i < fetcher.playing.size(); i++) {
                    fetcher.playing.put(fetcher.playing.keyAt(i), false);
                }
                Logger.i("AudioFileFetcher", "pause all audio");
            }
            Logger.i("AudioManager", "pause all audio");
        }
    }

    @Override
    public void autoResume() {
        AudioManager manager = AudioManager.getInstance();
        if (manager.audioFetcher != null) {
            AudioFileFetcher fetcher = manager.audioFetcher;
            // notifyAll needs this monitor to be held, so the flag loop and the wake-up share one
            // synchronized block.
            synchronized (fetcher.stateLock) {
                for (int i = 0; i < fetcher.playing.size(); i++) {
                    fetcher.playing.put(fetcher.playing.keyAt(i), true);
                }
                // Wake the fetcher thread so it continues with the resumed audio.
                fetcher.stateLock.notifyAll();
                Logger.i("AudioFileFetcher", "resume all audio");
            }
            Logger.i("AudioManager", "resume all audio");
        }
    }
}
