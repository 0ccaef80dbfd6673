/*
 * Records 44.1 kHz mono 16-bit PCM on a dedicated thread and dispatches each chunk it reads. The
 * timestamp comes from the byte count. stop sets a volatile flag that the loop checks, then joins
 * the thread. Once stop returns, no more data events arrive.
 */
package com.lemon.media.audio

import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import com.lemon.media.base.util.SimpleThread
import com.lemon.media.recorder.AudioRecorderException

class MicrophoneAudioFetcher : BaseAudioFetcher() {

    private val sampleRate = 44100
    private val bufferMs = 10
    /**
     * Integer division gives 44100 / 1000 * 2 = 88 bytes per ms, so the buffer is 10 * 88 = 880
     * bytes.
     */
    private val bytePerMs = sampleRate / 1000 * 2

    @Volatile
    private var stopped = false

    private val thread = SimpleThread("audio_recorder", {
        var byteAstro = 0L
        // The recorder's internal buffer is ten times the platform minimum.
        val minBufferSize = bufferMs * AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)
        val audioRecord = AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, minBufferSize)
        // Starts recording through the wrapper, so the agreement check runs first.
        MicrophoneAudioFetcherLancet.startRecording(audioRecord)
        val buffer = ByteArray(bufferMs * bytePerMs)
        while (!stopped) {
            val read = audioRecord.read(buffer, 0, buffer.size)
            if (read > 0) {
                // Timestamp is derived from the total bytes of audio read so far, at the exact
                // rate of sampleRate * 2 bytes per second.
                val timeStamp = /* us */byteAstro * 1000000L / (sampleRate * 2)
                dispatchDataReceivedEvent(buffer, 0, read, timeStamp)
                // The count grows after dispatch, so each chunk is stamped with its first sample.
                // After 88200 bytes, the next chunk gets 1,000,000 us.
                byteAstro += read
            }
        }
        // Failures while releasing are ignored so the thread can still finish.
        try {
            audioRecord.stop()
            audioRecord.release()
        } catch (ignore: Exception) {
        }
    }, { throwable ->
        if (throwable != null) {
            // Errors thrown by the recording body reach error listeners wrapped as
            // AudioRecorderException.
            dispatchErrorEvent(AudioRecorderException(throwable))
        }
    })

    override fun start() {
        stopped = false
        thread.start()
    }

    override fun stop() {
        stopped = true
        thread.join()
    }
}
