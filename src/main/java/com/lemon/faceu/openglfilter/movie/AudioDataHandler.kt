/*
 * Declares attaching and detaching of an IAudioDataSink listener; both accept null.
 */
package com.lemon.faceu.openglfilter.movie

interface AudioDataHandler {
    fun attach(listener: IAudioDataSink?)
    fun detach(listener: IAudioDataSink?)
}
