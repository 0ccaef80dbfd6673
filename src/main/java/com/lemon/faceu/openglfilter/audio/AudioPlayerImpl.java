/*
 * Implements AudioPlayer by forwarding each call, with the same id, to the AudioManager singleton;
 * start and reset both map to play from offset zero, and release maps to destroyAudioId.
 */
package com.lemon.faceu.openglfilter.audio;

import android.net.Uri;

import com.lemon.faceu.openglfilter.movie.AudioManager;

public final class AudioPlayerImpl implements AudioPlayer {

    @Override
    public int createAudioId(Uri uri) {
        // Only the path component of the Uri is passed on, so the scheme and any query are
        // dropped.
        return AudioManager.getInstance().createAudio(uri.getPath());
    }

    @Override
    public void setLoop2(int audioId, boolean loop) {
        AudioManager.getInstance().setLoop(audioId, loop);
    }

    @Override
    public void start(int audioId) {
        AudioManager.getInstance().play(audioId, 0);
    }

    @Override
    public void stop(int audioId) {
        AudioManager.getInstance().stop(audioId);
    }

    @Override
    public void reset(int audioId) {
        // Same call as start: play with a zero start offset.
        AudioManager.getInstance().play(audioId, 0);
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
    public void release(int audioId) {
        AudioManager.getInstance().destroyAudioId(audioId);
    }

    @Override
    public boolean isPlaying(int audioId) {
        return AudioManager.getInstance().isPlaying(audioId);
    }
}
