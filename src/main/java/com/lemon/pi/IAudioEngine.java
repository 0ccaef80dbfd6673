/*
 * Declares engine-wide start/stop and autoPause/autoResume, plus per-sound calls keyed by the id
 * that createAudioId returns and destroyAudioId ends.
 */
package com.lemon.pi;

/**
 * Sound output that the effect engine drives for an effect's audio: one id per audio file.
 * Implemented by com.lemon.faceu.openglfilter.audio.AudioEngineImpl and handed to the engine in
 * EffectEngineWrapper.init.
 */
public interface IAudioEngine {

    boolean start();

    void stop();

    int createAudioId(String audioPath);

    void setLoop(int audioId, boolean loop);

    void play(int audioId, float startOffset);

    void pause(int audioId);

    void resume(int audioId);

    void stop(int audioId);

    void destroyAudioId(int audioId);

    void autoPause();

    void autoResume();
}
