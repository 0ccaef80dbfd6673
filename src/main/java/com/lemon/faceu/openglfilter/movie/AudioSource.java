/*
 * No-op base for audio producers; subclasses override start, adding sinks, stop requests and
 * release.
 */
package com.lemon.faceu.openglfilter.movie;

public class AudioSource {
    public void addAudioPipe(IAudioDataSink pipe) {
    }

    public void release() {
    }

    public void start() {
    }

    public void requestStop() {
    }
}
