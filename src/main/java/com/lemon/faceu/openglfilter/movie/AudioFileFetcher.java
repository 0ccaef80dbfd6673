/*
 * Each audio id has an extractor that decodes its file, an AudioStreamWriter that receives the
 * PCM, and a 20 ms AudioBuffer. Writers copy into their buffer and call tryWriteData, which mixes
 * only when every playing id's buffer is full, then empties all buffers and wakes the writers.
 * accessSemaphore makes copying and mixing take turns, stateLock parks paused writers, and
 * bufferLock parks writers whose buffer is full. Play, pause, resume and stop flip the playing
 * flags and wake the waiters, and while nothing plays, a pooled loop sends timed silence to the
 * sink instead.
 */
package com.lemon.faceu.openglfilter.movie;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import com.lemon.faceu.openglfilter.common.FilterConfig;
import com.lemon.faceu.openglfilter.core.FilterCore;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.pieffect.EffectEngineWrapper;
import com.lm.camerabase.utils.CameraFlags;
import com.lm.components.threadpool.ThreadPools;

import java.util.concurrent.Semaphore;

/**
 * Mixes several decoded audio files into one 16-bit stereo PCM stream at 44100 Hz and sends each
 * 20 ms block to an AudioTrack, to a data sink, or to both.
 */
public final class AudioFileFetcher extends AudioSource {
    /**
     * Checked by tryWriteData on writer threads. When true, the AudioTrack gets no data, while the
     * sink still does.
     */
    private volatile boolean muted;
    /**
     * Monitor for writers whose buffer is full. It is notified after every mix and by stopAudio
     * and release.
     */
    final Object bufferLock = new Object();
    /**
     * Taken around changes to playing, playbacks and usingEmptyData, and is the monitor a paused
     * writer waits on at the top of writeData.
     */
    public final Object stateLock = new Object();
    /**
     * Keeps an AudioTrack write in tryWriteData and the track's release from overlapping.
     */
    private final Object trackLock = new Object();
    /**
     * Taken by the silence loop while it reads dataCallback.
     */
    final Object callbackLock = new Object();
    /**
     * Gets every mixed or silent block, with a timestamp in microseconds.
     */
    IAudioDataSink dataCallback;
    /**
     * When set, the recording input joins the mix as its own track and silence is never started.
     * Once a sink is also set, the speaker gets no data.
     */
    AudioDataHandler dataHandler;
    /**
     * Guards the per-track buffers and the mix. A writer holds it while it copies and mixes, and
     * lets it go only while it waits on bufferLock.
     */
    final Semaphore accessSemaphore = new Semaphore(1);
    /**
     * Set once by release; it ends the copy loop in writeData at its next check.
     */
    volatile boolean released = false;
    /**
     * The running playback for each id, kept so stopAudio can cancel it.
     */
    private SparseArray<AudioFileExtractor.AudioPlayback> playbacks = new SparseArray<>();
    /**
     * The decoder for each id. playAudio and stopAudio do nothing for an id with no entry here.
     */
    private SparseArray<AudioFileExtractor> extractors = new SparseArray<>();

    SparseArray<AudioStreamWriter> writers = new SparseArray<>();
    /**
     * tryWriteData walks every entry, but only ids marked playing count toward the mix.
     */
    SparseArray<AudioBuffer> buffers = new SparseArray<>();
    /**
     * Ids with no entry read as false. Any id marked true holds up every mix until its buffer is
     * full, so one slow track delays all output.
     */
    public SparseBooleanArray playing = new SparseBooleanArray();
    /**
     * Read only when a playback starts. Ids never set read false and play once.
     */
    private SparseBooleanArray loops = new SparseBooleanArray();
    final int sampleRate;
    final int channelCount;
    /**
     * True while silence is being pushed to dataCallback because no track is playing.
     */
    public boolean usingEmptyData = false;
    private boolean mIsCreated = false;
    private AudioTrack audioTrack;
    private int bytesPerMs;
    private int bufferSize;
    /**
     * The same array is passed to the sink on each mix and overwritten by the next one, so the
     * sink must use or copy it within writeData.
     */
    private byte[] mixBuffer;
    private Runnable emptyDataRunnable = new Runnable() {
        @Override
        public void run() {
            // One 20 ms block of silence: 176 bytes per ms times 20 gives 3520 bytes, the same
            // size as a mix block.
            byte[] emptyData = new byte[bytesPerMs * 20];
            // Runs until a track starts playing or the callback is cleared. The sleep makes the
            // silence keep pace with real time.
            while (usingEmptyData && dataCallback != null) {
                // Microseconds from either clock, the same scale that tryWriteData stamps on mixed
                // blocks.
                long curTime = CameraFlags.useNanoTime ? System.nanoTime() / 1000 : SystemClock.uptimeMillis() * 1000;
                IAudioDataSink v;
                synchronized (callbackLock) {
                    v = dataCallback;
                }
                if (v != null) {
                    v.writeData(emptyData, emptyData.length, curTime, bytesPerMs);
                }
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                }
            }
        }
    };

    AudioFileFetcher() {
        sampleRate = 44100;
        channelCount = 2;
        // 44100 / 1000 = 44 samples per ms, truncated, times 2 channels times 2 bytes gives 176
        // bytes per ms.
        bytesPerMs = (sampleRate / 1000) * channelCount * 2;
        // Every per-track buffer and the mix buffer hold 20 ms (3520 bytes), so mixing always
        // works in equal blocks.
        bufferSize = bytesPerMs * 20;
        mixBuffer = new byte[bufferSize];
    }

    final void setMuted(boolean mute) {
        // Muting only stops AudioTrack writes; mixing and the sink carry on.
        muted = mute;
        // Wakes writers waiting on stateLock so that playback can go on after unmuting.
        if (!muted && stateLock != null) {
            synchronized (stateLock) {
                stateLock.notify();
            }
        }
    }

    /**
     * Does nothing before addAudioFile has created the track.
     */
    @Override
    public final void start() {
        if (audioTrack != null && audioTrack.getState() == 1) {
            audioTrack.play();
        }
    }

    @Override
    public final void release() {
        // Cleared first, so the silence loop ends at its next check.
        usingEmptyData = false;
        released = true;
        // Tells every writer to stop, then wakes writers waiting on either lock so their loops can
        // see released or stopRequested and return.
        for (int i = 0; i < writers.size(); i++) {
            writers.valueAt(i).stopRequested = true;
        }
        synchronized (bufferLock) {
            bufferLock.notifyAll();
        }
        synchronized (stateLock) {
            stateLock.notifyAll();
        }
        synchronized (trackLock) {
            // Done under trackLock, so a mix in progress never writes to the track while it is
            // being released.
            if (audioTrack != null && audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
                audioTrack.release();
            }
        }
    }

    @Override
    public final void addAudioPipe(IAudioDataSink v) {
        // Replaces any earlier sink. The new one gets the next block, whether mixed or silent.
        dataCallback = v;
        // Silence is fed to the new callback only when no track is playing; startEmptyData does
        // nothing when a dataHandler is set.
        boolean noPlaying = true;
        synchronized (stateLock) {
            for (int j = 0; j < playing.size(); j++) {
                if (playing.valueAt(j)) {
                    noPlaying = false;
                    break;
                }
            }
        }
        if (noPlaying) {
            startEmptyData();
        }
        // The recording stream joins like a file track, with its own writer and 20 ms buffer, and
        // is marked playing at once, so from then on every mix also waits for recorded data.
        if (dataHandler != null) {
            // id under which the recording input stream is mixed in
            int encoderTag = 19940413;
            // soundTouchInit gets the same channel count and rate as the mix.
            EffectEngineWrapper.soundTouchInit(channelCount, sampleRate);
            AudioStreamWriter streamWriter = new AudioStreamWriter(encoderTag);

            byte[] mergeBuffer = new byte[bufferSize];

            AudioBuffer bufferData = new AudioBuffer();
            bufferData.buffer = mergeBuffer;
            bufferData.writeOffset = 0;

            // Shares these maps with the file tracks, so no audio index may equal encoderTag.
            buffers.put(encoderTag, bufferData);
            writers.put(encoderTag, streamWriter);

            // Cleared before attach, so the writer's first writeData is not dropped.
            streamWriter.stopRequested = false;
            dataHandler.attach(streamWriter);

            synchronized (stateLock) {
                playing.put(encoderTag, true);
                usingEmptyData = false;
                stateLock.notifyAll();
            }
        }
    }

    final void addAudioFile(int audioIndex, String path) {
        try {
            Context context = FilterCore.instance.mContext;
            // Any exception from here on, such as a file whose audio cannot be opened, is logged
            // and leaves the id unregistered, so later calls for it do nothing.
            AudioFileExtractor fileExtractor = new AudioFileExtractor(context, path);
            AudioStreamWriter streamWriter = new AudioStreamWriter(audioIndex);
            // The writer becomes the extractor's pipe for its decoded PCM.
            fileExtractor.audioPipe = streamWriter;
            // The AudioTrack is created once, for the first file added. Later files share it.
            if (!mIsCreated) {
                int bufferSize = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);
                audioTrack = new AudioTrack(android.media.AudioManager.STREAM_MUSIC, sampleRate, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
                if (audioTrack.getState() == 1) {
                    audioTrack.play();
                }
            }
            // This uses the 20 ms field, because the local bufferSize above only exists inside the
            // if block.
            byte[] mergeBuffer = new byte[bufferSize];
            AudioBuffer bufferData = new AudioBuffer();
            bufferData.buffer = mergeBuffer;
            bufferData.writeOffset = 0;
            // A repeated index replaces the earlier extractor, buffer and writer in the maps.
            extractors.put(audioIndex, fileExtractor);
            buffers.put(audioIndex, bufferData);
            writers.put(audioIndex, streamWriter);
            // Set only after a successful add, so if the first file fails, the next one creates
            // the track again.
            mIsCreated = true;
        } catch (Exception e) {
            Logger.w("AudioFileFetcher", "file :" + path + " has not audio track!!");
            return;
        }
    }

    final void playAudio(int audioIndex, float start) {
        // Any running playback for this id is stopped first, so two extractors never feed the same
        // buffer.
        stopAudio(audioIndex);
        AudioFileExtractor fileExtractor = extractors.get(audioIndex);
        if (fileExtractor != null) {
            AudioStreamWriter streamWriter = writers.get(audioIndex);
            if (streamWriter != null) {
                boolean loop = loops.get(audioIndex);
                streamWriter.stopRequested = false;
                try {
                    // Acquiring and releasing the semaphore at once waits for any mix or copy in
                    // progress to end before the new playback starts.
                    accessSemaphore.acquire();
                    accessSemaphore.release();
                } catch (InterruptedException e) {
                }
                AudioFileExtractor.AudioPlayback playback = new AudioFileExtractor.AudioPlayback(String.valueOf(audioIndex), fileExtractor, streamWriter);
                // The cast drops the fraction of start, so 1.9 is passed as 1.
                playback.startExtract(loop, (long) start);
                Logger.i("AudioFileFetcher", "play by execute id " + audioIndex);
                // The writer's first writeData may come before this block. It waits on stateLock
                // until this flag is set and notifyAll wakes it.
                synchronized (stateLock) {
                    playbacks.put(audioIndex, playback);
                    playing.put(audioIndex, true);
                    usingEmptyData = false;

                    stateLock.notifyAll();
                }
                return;
            }
            // Reached only when an extractor exists but no writer does, which breaks the rule that
            // both are added together.
            throw new IllegalStateException("no audioExtractorPipe for audio id" + audioIndex);
        }
    }

    /**
     * Takes effect on the next playAudio for the id, not on a playback already running.
     */
    final void setLoop(int audioIndex, boolean loop) {
        loops.put(audioIndex, loop);
    }

    final void pauseAudio(int audioIndex) {
        boolean noPlaying = true;
        synchronized (stateLock) {
            // put false keeps the id in playing, so its buffer no longer holds up the mix, and its
            // writer blocks at the top of its next writeData.
            playing.put(audioIndex, false);
            for (int j = 0; j < playing.size(); j++) {
                if (playing.valueAt(j)) {
                    noPlaying = false;
                    break;
                }
            }
            Logger.i("AudioFileFetcher", "pause audio by id " + audioIndex);
        }
        // When the last track pauses, silence takes over so the sink keeps getting timed data.
        if (noPlaying && !usingEmptyData) {
            startEmptyData();
        }
    }

    /**
     * Wakes writers parked at the top of writeData, and clearing usingEmptyData ends the silence
     * loop at its next check.
     */
    final void resumeAudio(int audioIndex) {
        synchronized (stateLock) {
            playing.put(audioIndex, true);
            usingEmptyData = false;
            stateLock.notifyAll();
            Logger.i("AudioFileFetcher", "resume audio by id " + audioIndex);
        }
    }

    final void stopAudio(int audioIndex) {
        // Ids never added, or whose add failed, are ignored.
        AudioFileExtractor fileExtractor = extractors.get(audioIndex);
        if (fileExtractor != null) {
            // The id is marked not playing before the writer is flagged, so tryWriteData stops
            // waiting for this buffer.
            pauseAudio(audioIndex);
            AudioFileExtractor.AudioPlayback playback = playbacks.get(audioIndex);
            if (playback != null) {
                playback.mCanceled = true;
            }
            synchronized (stateLock) {
                AudioStreamWriter streamWriter = writers.get(audioIndex);
                // A writer waiting at the top of writeData wakes, sees this flag and returns
                // without copying.
                streamWriter.stopRequested = true;
                playbacks.remove(audioIndex);
                // delete removes the id where pauseAudio left it as false; both read as not
                // playing.
                playing.delete(audioIndex);
                stateLock.notifyAll();
            }
            synchronized (bufferLock) {
                AudioBuffer bufferData = buffers.get(audioIndex);
                if (bufferData != null) {
                    // Half-filled data is dropped so that a later play starts on a clean block.
                    bufferData.writeOffset = 0;
                }
                bufferLock.notifyAll();
            }

            Logger.i("AudioFileFetcher", "stop audio id by " + audioIndex);
        }
    }

    /**
     * Afterwards, playAudio and stopAudio do nothing for the id until addAudioFile registers it
     * again.
     */
    final void destroyAudio(int audioIndex) {
        stopAudio(audioIndex);
        loops.delete(audioIndex);
        extractors.remove(audioIndex);

        Logger.i("AudioFileFetcher", "destroy audio id by " + audioIndex);
    }

    /**
     * When a dataHandler exists, its input stream stays marked playing, so silence is never
     * needed.
     */
    private void startEmptyData() {
        if (dataHandler != null) {
            return;
        }
        synchronized (stateLock) {
            usingEmptyData = true;
        }
        Logger.i("AudioFileFetcher", "set empty data");
        // The loop runs on a ThreadPools thread and ends when usingEmptyData is cleared or
        // dataCallback becomes null.
        ThreadPools.post(emptyDataRunnable, "setEmpty data");
    }

    /**
     * Gets decoded PCM for one id and feeds it into that id's 20 ms buffer. It blocks until the
     * buffer is emptied by a mix.
     */
    final class AudioStreamWriter implements AudioFileExtractor.PlaybackListener, IAudioDataSink {
        /**
         * Key of this writer's buffer and playing flag.
         */
        int audioIndex;
        /**
         * Checked only on entry to writeData; the copy loop below looks at released instead.
         */
        volatile boolean stopRequested;

        AudioStreamWriter(int audioIndex) {
            this.audioIndex = audioIndex;
        }

        @Override
        public final void writeData(byte[] buf, int len, long timeUsec, int bytePerMs) {
            // How much of buf has been copied so far. A long chunk can span several mixes.
            int writeOffset = 0;
            if (FilterConfig.debugLog) {
                Logger.d("AudioFileFetcher", "writeData, size: %d, presentationTimeUs: %d, bytePreMS: %d", len, timeUsec, bytePerMs);
            }
            synchronized (stateLock) {
                // A paused track blocks the decoder thread here until it is resumed or stopped.
                while (!stopRequested && !playing.get(audioIndex)) {
                    try {
                        Logger.i("AudioFileFetcher", "wait index " + audioIndex + " is playing " + playing.get(audioIndex));
                        stateLock.wait();
                    } catch (InterruptedException e) {
                    }
                }
            }
            if (stopRequested) {
                Logger.i("AudioFileFetcher", "request stop to return " + audioIndex);
            } else {
                // Copies one buffer's worth of room at a time, until all of buf is copied or
                // release is called.
                while (writeOffset < len && !released) {
                    try {
                        accessSemaphore.acquire();
                        if (FilterConfig.debugLog) {
                            Logger.d("AudioFileFetcher", "acquire semaphore");
                        }

                    } catch (InterruptedException ex) {
                        Logger.e("AudioFileFetcher", "acquire operator interrupted", ex);
                    }
                    AudioBuffer bufferData = buffers.get(audioIndex);
                    // The buffer is full, but other playing tracks are not yet, so the semaphore
                    // is released and this thread waits for a mix to empty the buffers.
                    if (bufferData.writeOffset >= bufferData.buffer.length) {
                        if (FilterConfig.debugLog) {
                            Logger.d("AudioFileFetcher", "try enter wait state");
                        }
                        synchronized (bufferLock) {
                            try {
                                if (FilterConfig.debugLog) {
                                    Logger.i("AudioFileFetcher", "enter wait state");
                                }
                                // Released while bufferLock is held. Another writer can then take
                                // the semaphore and mix, but its notifyAll must wait for this
                                // monitor, which wait frees, so the wake-up cannot slip in before
                                // the wait.
                                accessSemaphore.release();
                                bufferLock.wait();
                            } catch (InterruptedException e) {
                                Logger.e("AudioFileFetcher", "interrupt exception on wait");
                            }
                        }
                        try {
                            // Retaken before copying. The wait ends after a mix has emptied the
                            // buffer, or after stopAudio or release has woken it.
                            accessSemaphore.acquire();
                        } catch (InterruptedException ex) {
                            Logger.e("AudioFileFetcher", "acquire operator interrupted", ex);
                        }
                    }
                    // Copies as much as fits. For example, a 4096-byte chunk fills 3520 bytes, the
                    // rest goes in the next pass after the mix.
                    int availableBytes = Math.min(len - writeOffset, bufferData.buffer.length - bufferData.writeOffset);
                    if (FilterConfig.debugLog) {
                        Logger.i("AudioFileFetcher", "copy data, size: " + String.valueOf(availableBytes));
                    }
                    if (availableBytes > 0) {
                        System.arraycopy(buf, writeOffset, bufferData.buffer, bufferData.writeOffset, availableBytes);
                        writeOffset += availableBytes;
                        bufferData.writeOffset += availableBytes;
                    }
                    // Runs on every pass, so whichever writer fills the last needed buffer
                    // performs the mix itself, still holding the semaphore.
                    AudioFileFetcher.tryWriteData(AudioFileFetcher.this);
                    accessSemaphore.release();
                    if (FilterConfig.debugLog) {
                        Logger.d("AudioFileFetcher", "release semaphore");
                    }
                }
            }
        }

        @Override
        public final void onFinished(boolean requestStop) {
            if (FilterConfig.debugLog) {
                Logger.i("AudioFileFetcher", "audio stoped, index: " + audioIndex);
            }
            synchronized (stateLock) {
                // A natural end removes the track from playing, so it no longer holds up the mix.
                if (!requestStop) {
                    playing.delete(audioIndex);
                }
            }
            try {
                accessSemaphore.acquire();
            } catch (InterruptedException ex) {
                Logger.e("AudioFileFetcher", "acquire operator interrupted", ex);
            }

            AudioBuffer bufferData = buffers.get(audioIndex);
            // The rest of the block is filled with silence and marked full, so the last partial
            // block can still be mixed.
            for (int i = bufferData.writeOffset; i < bufferData.buffer.length; i++) {
                bufferData.buffer[i] = 0;
            }
            // After a requested stop, the id is already out of playing, so this silent block does
            // not count and the next mix clears it.
            bufferData.writeOffset = bufferData.buffer.length;

            Logger.i("AudioFileFetcher", "play back stop to write " + audioIndex + " request stop " + requestStop);

            // If this id was the last one holding the mix back, the mix happens here.
            AudioFileFetcher.tryWriteData(AudioFileFetcher.this);
            accessSemaphore.release();
        }
    }

    // Mixes and outputs once every playing buffer is full; otherwise returns without writing.
    static void tryWriteData(AudioFileFetcher fetcher) {
        int i;
        // Any playing track whose buffer is not full delays the mix. Paused or stopped tracks are
        // ignored.
        for (i = 0; i < fetcher.buffers.size(); i++) {
            if (fetcher.buffers.valueAt(i).writeOffset < fetcher.buffers.valueAt(i).buffer.length && fetcher.playing.get(fetcher.buffers.keyAt(i))) {
                return;
            }
        }

        if (FilterConfig.debugLog) {
            Logger.d("AudioFileFetcher", "tryWriteData");
        }

        // sum the 16-bit little-endian samples of all playing tracks, clipped to the short range
        for (int j = 0; j < fetcher.mixBuffer.length; j += 2) {
            int sum = 0;
            for (int k = 0; k < fetcher.buffers.size(); k++) {
                if (fetcher.playing.get(fetcher.buffers.keyAt(k))) {
                    // Each signed sample is rebuilt from its low byte at j and its high byte at j
                    // + 1. Bytes 0x18 and 0xFC give 0xFC18, which is -1000.
                    short value = (short) ((short) (fetcher.buffers.valueAt(k).buffer[j + 1] & 255) << 8
                            | fetcher.buffers.valueAt(k).buffer[j] & 255);
                    sum += value;
                }
            }

            // The sum is an int, so it cannot wrap. Two tracks at 20000 give 40000, which is
            // stored as 32767.
            if (sum > 32767) {
                sum = 32767;
            } else if (sum < -32768) {
                sum = -32768;
            }

            // Stores the clipped sum back in little-endian order: the low byte first, then the
            // high byte.
            fetcher.mixBuffer[j + 1] = (byte) ((65280 & sum) >> 8);
            // For -1000, 65280 & sum gives 0xFC00, so the high byte is 0xFC, and sum & 255 gives
            // the low byte 0x18.
            fetcher.mixBuffer[j] = (byte) (sum & 255);
        }

        // Speaker output only happens when no recording pipeline is active, and never while muted.
        if (fetcher.dataHandler == null || fetcher.dataCallback == null) {
            synchronized (fetcher.trackLock) {
                if (fetcher.audioTrack != null) {
                    if (fetcher.audioTrack.getState() == 1 &&
                            fetcher.audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                        if (!fetcher.muted) {
                            // A stream-mode AudioTrack write blocks until the track takes the
                            // block. The caller still holds the semaphore, so every writer waits
                            // with it and decoding keeps pace with playback.
                            fetcher.audioTrack.write(fetcher.mixBuffer, 0, fetcher.mixBuffer.length);
                        }
                    }
                }
            }
        }

        // The sink gets every block, even while muted and even when the speaker also got it.
        if (fetcher.dataCallback != null) {
            if (CameraFlags.useNanoTime) {
                fetcher.dataCallback.writeData(fetcher.mixBuffer, fetcher.mixBuffer.length, System.nanoTime() / 1000, fetcher.bytesPerMs);
            } else {
                fetcher.dataCallback.writeData(fetcher.mixBuffer, fetcher.mixBuffer.length, SystemClock.uptimeMillis() * 1000, fetcher.bytesPerMs);
            }
        }
        // All buffers are emptied, including those of paused tracks, and the waiting writers are
        // woken to refill them.
        for (i = 0; i < fetcher.buffers.size(); i++) {
            fetcher.buffers.valueAt(i).writeOffset = 0;
        }
        synchronized (fetcher.bufferLock) {
            fetcher.bufferLock.notifyAll();
        }
        if (FilterConfig.debugLog) {
            Logger.i("AudioFileFetcher", "notifyAll");
        }
    }

    /**
     * A 20 ms block for one track. writeOffset runs from 0 up to buffer.length, and equal to the
     * length means ready to mix.
     */
    static final class AudioBuffer {
        /**
         * bufferSize bytes, 3520, for every buffer created in this class.
         */
        public byte[] buffer = null;
        int writeOffset = 0;
    }
}
