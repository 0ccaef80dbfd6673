/*
 * Discards every audio buffer written to it; destroy has nothing to release.
 */
package com.lemon.faceu.openglfilter.movie;

public class EmptyAudioSink implements IAudioDataSink {
    @Override
    public void writeData(byte[] buf, int len, long timeUsec, int bytePerMS) {

    }

    public void destroy() {

    }
}
