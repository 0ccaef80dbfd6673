/*
 * Adds sound playback to a filter: a clip from sourceUri is played through one AudioPlayer shared
 * by all instances, created on first use and kept in AudioEngineHolder.engine. A playerId of -1
 * means no clip is loaded; start creates one lazily, onSuspend and onResume pause and resume it,
 * and onDestroy or releaseNoGLESRes release it.
 */
package com.lemon.faceu.openglfilter.gpuimage.config;

import android.net.Uri;

import com.lemon.faceu.openglfilter.audio.AudioEngineHolder;
import com.lemon.faceu.openglfilter.audio.AudioPlayer;
import com.lemon.faceu.openglfilter.audio.AudioPlayerImpl;

public class VideoFilter extends GPUImageFilter {

    protected Uri sourceUri;
    protected boolean mLooping = false;

    protected AudioPlayer mediaPlayer = null;
    protected int playerId = -1;
    boolean skipLoad;

    public VideoFilter() {
    }

    public VideoFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
        mediaPlayer = AudioEngineHolder.engine;
        if (mediaPlayer == null) {
            mediaPlayer = new AudioPlayerImpl();
            AudioEngineHolder.engine = mediaPlayer;
        }
    }

    public final void start() {
        if (sourceUri == null) return;
        if (suspended) return;

        // The clip is created on the first start; with skipLoad set the id stays -1 and start
        // returns without playing.
        if (playerId < 0) {
            playerId = skipLoad ? -1 : mediaPlayer.createAudioId(sourceUri);
            if (!skipLoad) {
                mediaPlayer.setLoop2(playerId, mLooping);
            }

            if (playerId < 0) return;
        }
        // Calling start while already playing does nothing.
        if (mediaPlayer.isPlaying(playerId)) return;

        mediaPlayer.start(playerId);
    }

    protected final void stop() {
        if (playerId < 0) {
            return;
        }
        mediaPlayer.stop(playerId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releasePlayer();
    }

    private void releasePlayer() {
        if (playerId < 0) {
            return;
        }
        mediaPlayer.release(playerId);
        // Reset so a later start creates a fresh clip and repeated releases are skipped.
        playerId = -1;
    }

    @Override
    public void releaseNoGLESRes() {
        super.releaseNoGLESRes();
        releasePlayer();
    }

    @Override
    public void onSuspend() {
        super.onSuspend();
        if (playerId < 0) {
            return;
        }
        mediaPlayer.pause(playerId);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (playerId < 0) {
            return;
        }
        mediaPlayer.resume(playerId);
    }
}
