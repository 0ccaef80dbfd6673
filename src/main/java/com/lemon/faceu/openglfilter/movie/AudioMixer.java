/*
 * Mixes the audio of one or more files into a single 16-bit stereo PCM stream and hands it to a
 * sink in fixed 20 ms blocks. Each file gets a TrackWriter that copies decoded bytes into its own
 * TrackBuffer. When every buffer is full, tryMixAndWrite sums them into one block, writes it,
 * advances the output clock, and wakes any writers that were blocked. A one-permit semaphore
 * guards the buffers, and lock is the monitor that writers with a full buffer wait on. Mixing ends
 * when track 0 finishes or stopTimeUs is reached. The constructor does not assign sink, so it must
 * be set before any data arrives.
 */
package com.lemon.faceu.openglfilter.movie;

import com.lemon.faceu.openglfilter.core.BuildConfig;
import com.lemon.faceu.openglfilter.core.FilterCore;
import com.lemon.faceu.sdk.utils.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

public final class AudioMixer {

    /// for track's buffer data
    static final class TrackBuffer {
        /**
         * Fixed 20 ms block, allocated and zeroed by the constructor; its length never changes.
         */
        public byte[] buffer = null; ///< Buffer of track data
        /**
         * Bytes stored so far; the block counts as ready to mix when this equals buffer.length.
         */
        public int filled = 0;       ///< Valid data count
    }

    public interface MixListener {
        void onMixFinished();
    }

    final class TrackWriter extends EmptyAudioSink implements AudioFileExtractor.PlaybackListener {

        /**
         * Slot in trackBuffers and trackFinished. Track 0 leads: its timestamp seeds the clock and
         * its end stops the mix.
         */
        int index;

        public TrackWriter(int index)
        {
            this.index = index;
        }

        @Override
        public final void writeData(byte[] data, int size, long presentationTimeUs, int bytePreMS) {
            if (BuildConfig.DEBUG) {
                Logger.d(TAG, "writeData, size: %d, presentationTimeUs: %d, bytePreMS: %d", size, presentationTimeUs, bytePreMS);
            }
            // Only track 0's first timestamp is used; after that the clock advances by mixed
            // bytes, not by incoming timestamps.
            if (index == 0 && AudioMixer.this.presentationTimeUs == -1) {
                AudioMixer.this.presentationTimeUs = presentationTimeUs;
            }

            // Each pass holds the semaphore and copies as much as fits. The loop repeats until all
            // of data is consumed or requestStop sets stopped.
            for (int pos = 0; pos < size && !stopped; ) {
                try {
                    semaphore.acquire();
                    if (BuildConfig.DEBUG) {
                        Logger.d(TAG, "acquire semaphore");
                    }
                } catch (InterruptedException e) {
                    Logger.e(TAG, "acquire operator interrupted", e);
                }

                TrackBuffer trackBuffer = trackBuffers[index];
                if (trackBuffer.filled < trackBuffer.buffer.length) {
                    // Example: buffer 3520, filled 3000, size 1000, pos 0 gives copySize 520; the
                    // remaining 480 bytes go in after the next mix empties the buffer.
                    int copySize = Math.min(size - pos, trackBuffer.buffer.length - trackBuffer.filled);
                    if (BuildConfig.DEBUG) {
                        Logger.i(TAG, "copy data, size: " + String.valueOf(copySize));
                    }
                    if (copySize > 0) {
                        // For a muted track 0 the bytes are skipped but filled still advances. Its
                        // buffer keeps the zeros it was created with, so it adds silence while
                        // still pacing the mix.
                        if (index != 0 || !firstTrackMuted) { // copy real data
                            System.arraycopy(data, pos, trackBuffer.buffer, trackBuffer.filled, copySize);
                        }
                        pos += copySize;
                        trackBuffer.filled += copySize;
                    }

                    // This only mixes once every track's buffer is full, so most calls return at
                    // once.
                    tryMixAndWrite();

                } else {
                    if (BuildConfig.DEBUG) {
                        Logger.d(TAG, "try enter wait state");
                    }
                    // The permit is released before waiting so that other tracks can fill their
                    // buffers and trigger the mix. notifyAll from tryMixAndWrite or requestStop
                    // ends the wait.
                    synchronized (lock) {
                        try {
                            if (BuildConfig.DEBUG) {
                                Logger.i(TAG, "enter wait state");
                            }
                            semaphore.release();
                            lock.wait();
                        } catch (InterruptedException e) {
                            Logger.e(TAG, "interrupt exception on wait");
                        }
                    }
                    try {
                        // Re-acquiring here balances the release at the end of the pass.
                        semaphore.acquire();
                    } catch (InterruptedException e) {
                        Logger.e(TAG, "acquire operator interrupted", e);
                    }
                }
                semaphore.release();
                if (BuildConfig.DEBUG) {
                    Logger.d(TAG, "release semaphore");
                }
            }
        }

        @Override
        public final void onFinished(boolean reachEnd) {
            if (BuildConfig.DEBUG) {
                Logger.i(TAG, "audio stoped, index: " + index);
            }

            try {
                semaphore.acquire();
            } catch (InterruptedException e) {
                Logger.e(TAG, "acquire operator interrupted", e);
            }

            /// mark track finished flag.
            trackFinished[index] = true;
            TrackBuffer trackBuffer = trackBuffers[index];
            for (int i = trackBuffer.filled; i < trackBuffer.buffer.length; ++i) {
                trackBuffer.buffer[i] = 0;
            }
            trackBuffer.filled = trackBuffer.buffer.length;

            tryMixAndWrite();
            semaphore.release();
        }
    }

    static final String TAG = "MultiAudioMixer";

    /**
     * Monitor for writers whose buffer is full; it is notified after every mix and on stop.
     */
    final Object lock = new Object();
    /**
     * Single permit serialising all access to trackBuffers and filled; tryMixAndWrite runs with it
     * held.
     */
    final Semaphore semaphore = new Semaphore(1);
    AudioFileExtractor.AudioPlayback[] tracks;
    TrackBuffer[] trackBuffers;
    IAudioDataSink sink;
    boolean[] trackFinished;
    byte[] mixBuffer;
    int byteCntPreMs;
    int sampleRate;
    int channelCnt;
    MixListener listener;
    /**
     * -1 means unset until track 0 delivers its first data.
     */
    long presentationTimeUs = -1;
    boolean firstTrackMuted = false;
    /**
     * Output time at which mixing stops; the limit only applies when it is positive.
     */
    long stopTimeUs;

    /**
     * Volatile because the writer loops read it without holding the semaphore or lock.
     */
    volatile boolean stopped = false;

    /// set stop sign for mixer and all track's workers.
    public final void requestStop() {
        // The flag is set before notifyAll so that woken writers see it and leave their loop;
        // every playback is also marked canceled.
        stopped = true;
        synchronized (lock) {
            lock.notifyAll();
        }

        if (tracks != null) {
            for (int i = 0; i < tracks.length; ++i) {
                tracks[i].mCanceled = true;
            }
        }
    }

    /**
     * Caller must hold the semaphore. The mix needs every buffer full; a finished track counts as
     * full because it is zero-padded.
     */
    final void tryMixAndWrite() {
        boolean readyToRead = true;
        for (int i = 0; i < trackBuffers.length; ++i) {
            if (trackBuffers[i].filled < trackBuffers[i].buffer.length) {
                readyToRead = false;
                break;
            }
        }
        if (!readyToRead) {
            return;
        }

        if (BuildConfig.DEBUG) {
            Logger.d(TAG, "tryWriteData");
        }

        ///< mix audio data
        for (int pos = 0; pos < mixBuffer.length; pos += 2) {
            int aggr = 0; ///< aggregate result.
            for (int i = 0; i < trackBuffers.length; ++i) {
                // Reads a little-endian 16-bit sample (byte pos is low, pos+1 is high) from each
                // track and sums them in an int so the total cannot overflow.
                aggr += (short) (((short) (0xFF & trackBuffers[i].buffer[pos + 1])) << 8 | (0xFF & trackBuffers[i].buffer[pos]));
            }
            // Clamping example: two samples of 20000 sum to 40000, which is clamped to 32767 and
            // written as low 0xFF, high 0x7F.
            if (aggr > 32767) aggr = 32767;
            if (aggr < -32768) aggr = -32768;
            mixBuffer[pos + 1] = (byte) ((0xFF00 & aggr) >> 8);
            mixBuffer[pos] = (byte) (0xFF & aggr);
        }

        sink.writeData(mixBuffer, mixBuffer.length, presentationTimeUs, byteCntPreMs);
        if (BuildConfig.DEBUG) {
            Logger.d(TAG, "write data: %d, presentationTimeUs: %d", mixBuffer.length, presentationTimeUs);
        }
        // 3520 bytes / 176 bytes per ms = 20, so the clock moves 20000 µs per block.
        presentationTimeUs += (mixBuffer.length / byteCntPreMs) * 1000;

        if (trackFinished[0] || (stopTimeUs > 0 && presentationTimeUs >= stopTimeUs)) { ///< first track finished or stop time reached.
            requestStop();
            listener.onMixFinished();
        } else {
            // Finished tracks are re-zeroed and kept full, so they mix as silence. Unfinished
            // tracks restart empty and must be refilled.
            for (int i = 0; i < trackBuffers.length; ++i) {
                if (trackFinished[i]) { ///< mark as fill full to end mix data.
                    for (int j = 0; j < trackBuffers[i].buffer.length; ++j) {
                        trackBuffers[i].buffer[j] = 0;
                    }
                    trackBuffers[i].filled = trackBuffers[i].buffer.length;
                } else {
                    trackBuffers[i].filled = 0;
                }
            }
            synchronized (lock) {
                lock.notifyAll();
                if (BuildConfig.DEBUG) {
                    Logger.i(TAG, "notifyAll");
                }
            }
        }
    }

    /**
     * Paths whose extractor throws are skipped with a warning, so track indices follow the files
     * that opened. If path 0 fails, the next file becomes track 0 and firstTrackMuted stays false.
     */
    public AudioMixer(String[] audioPath, boolean firstTrackMuted, MixListener listener) throws IOException {
        List<AudioFileExtractor> exactorList = new ArrayList<>();
        for (int i = 0; i < audioPath.length; ++i) {
            try {
                AudioFileExtractor extractor = new AudioFileExtractor(FilterCore.instance.mContext, audioPath[i]);
                exactorList.add(extractor);
                if (i == 0) {
                    this.firstTrackMuted = firstTrackMuted;
                }
            } catch (Exception e) {
                Logger.w("MultiAudioMixer", "file :" + audioPath[i] + " has not audio track!!");
            }
        }

        // Throws when no path yielded an audio track.
        if (exactorList.size() <= 0) {
            throw new IllegalArgumentException("no files contain audio track!!");
        }

        this.listener = listener;
        tracks = new AudioFileExtractor.AudioPlayback[exactorList.size()];
        trackBuffers = new TrackBuffer[exactorList.size()];
        trackFinished = new boolean[exactorList.size()];

        sampleRate = 44100;
        channelCnt = 2;
        // Fixed 44.1 kHz stereo 16-bit: integer 44100/1000 = 44, so 44 * 2 channels * 2 bytes =
        // 176 bytes per ms.
        byteCntPreMs = (sampleRate / 1000) * channelCnt * 2;

        // 176 * 20 = 3520 bytes, which is one 20 ms block per track and for the mix.
        int bufferLength = byteCntPreMs * 20;

        for (int i = 0; i < exactorList.size(); ++i) {
            TrackWriter writer = new TrackWriter(i);
            AudioFileExtractor extractor = exactorList.get(i);
            // Routes the extractor's decoded audio into this track's writer.
            extractor.audioPipe = writer;
            tracks[i] = new AudioFileExtractor.AudioPlayback("mixAudio", extractor, writer);
            trackBuffers[i] = new TrackBuffer();
            trackBuffers[i].buffer = new byte[bufferLength];
            for (int j = 0; j < bufferLength; ++j) {
                trackBuffers[i].buffer[j] = 0;
            }
            trackBuffers[i].filled = 0;
            trackFinished[i] = false;
        }
        mixBuffer = new byte[bufferLength];
        if (BuildConfig.DEBUG) {
            Logger.i(TAG, "byteCntPreMs: %d, sampleRate: %d, channelCnt: %d", byteCntPreMs, sampleRate, channelCnt);
        }

        // Effectively no limit; callers may overwrite this after construction.
        stopTimeUs = Long.MAX_VALUE;
    }
}
