/*
 * Declares an id-based audio player: createAudioId returns an int id from a Uri, and every other
 * method takes that id to control playback.
 */
package com.lemon.faceu.openglfilter.audio;

import android.net.Uri;

public interface AudioPlayer {

    /**
     * create audio id
     */
    int createAudioId(final Uri audioUri);

    /**
     * setting loop
     * @param audioId audio id
     */
    void setLoop2(final int audioId, boolean loop);

    void start(final int audioId);

    void stop(final int audioId);

    void reset(final int audioId);

    void pause(final int audioId);

    void resume(final int audioId);

    void release(final int audioId);

    boolean isPlaying(final int audioId);
}
