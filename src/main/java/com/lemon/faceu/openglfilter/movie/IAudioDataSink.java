package com.lemon.faceu.openglfilter.movie;

/**
 * Receive stream of audio data.
 */
public interface IAudioDataSink {
    /**
     * @param size size of bufferData actually filled into
     */
    void writeData(byte[] bufferData, int size, long presentationTimeUs, int bytesPerMs);
}
