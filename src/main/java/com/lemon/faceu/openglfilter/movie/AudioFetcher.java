/*
 * Captures 44.1 kHz stereo 16-bit microphone PCM on a record thread and delivers it to registered
 * sinks on a separate HandlerThread. Each read becomes an AudioDataPacket. Packets are held in
 * pendingFrames until requestStop() sets flushPending; after that the backlog is flushed in order
 * and every new packet is sent at once. The encode handler writes each packet to every sink and
 * then hands its data to bufferPool. start() creates both threads. release() ends the read loop
 * and joins the record thread, which stops the AudioRecord, destroys EmptyAudioSink pipes and
 * shuts the encode thread down. When no AudioRecord can be created, buffer-length packets are
 * still produced at a paced rate.
 */
package com.lemon.faceu.openglfilter.movie;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.sollanor.fuport.AudioRecordHook;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.ObjectPool;
import com.lm.camerabase.utils.CameraFlags;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AudioFetcher extends AudioSource {
    private final static String TAG = "AudioFetcher";

    /**
     * Written by requestStop() and read on the record thread; false means packets are queued, true
     * means they are delivered.
     */
    private volatile boolean flushPending;
    CopyOnWriteArrayList<IAudioDataSink> audioPipes;
    /**
     * Loop condition of the record thread; release() clears it from another thread, so it is
     * volatile.
     */
    volatile boolean recording;
    int bufferSize;
    private final int sampleRate;
    private final int channelConfig;
    private final int minBufferSize;
    HandlerThread encodeThread;
    /**
     * Cleared by the handler itself when it handles the stop message; sendFrame reads it once into
     * a local variable, so it never calls a handler that became null mid-call.
     */
    volatile RecordHandler encodeHandler;
    byte[] buffer;
    private CopyOnWriteArrayList<AudioDataPacket> pendingFrames;
    AudioRecord audioRecord;
    private Thread recordThread;
    /**
     * The record thread waits on this while no AudioRecord exists; release() notifies it so the
     * thread leaves early instead of waiting out the timeout.
     */
    final Object waitLock;

    /**
     * 176 bytes is 44 sample frames at 2 channels × 2 bytes.
     */
    int frameSize;
    ObjectPool<byte[]> bufferPool;

    public AudioFetcher() throws IOException {
        this.waitLock = new Object();
        this.recording = false;
        this.pendingFrames = new CopyOnWriteArrayList();
        // newInstance reads bufferSize each time it allocates, so pooled arrays match the size set
        // later in the constructor.
        this.bufferPool = new ObjectPool<byte[]>(5) {
            @Override
            public final Object newInstance() {
                return new byte[AudioFetcher.this.bufferSize];
            }
        };
        this.sampleRate = 44100;
        this.channelConfig = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
        this.minBufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
        // getMinBufferSize returns -2 (bad value) or -1 (error) on failure, and construction then
        // fails with IOException.
        if (minBufferSize == -2 || minBufferSize == -1) {
            throw new IOException("get min buffer size failed, error: " + minBufferSize);
        } else {
            // This may leave audioRecord null; readAudio retries on each pass.
            this.createAudioRecord();
            this.frameSize = 176;
            // round the buffer up to a whole number of frames
            this.bufferSize = (minBufferSize / frameSize + (minBufferSize % frameSize > 0 ? 1 : 0)) * frameSize;
            // Example: a minBufferSize of 3528 gives 3528/176 = 20 with remainder 8, so bufferSize
            // = 21 × 176 = 3696. This single array is reused for every read.
            this.buffer = new byte[this.bufferSize];
            this.audioPipes = new CopyOnWriteArrayList();
        }
    }

    final void createAudioRecord() {
        try {
            // The internal buffer is ten times the minimum; any construction exception is only
            // logged and leaves audioRecord null.
            this.audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, this.sampleRate, this.channelConfig, AudioFormat.ENCODING_PCM_16BIT, this.minBufferSize * 10);
        } catch (Exception e) {
            Logger.i(TAG, "create audio record exception.");
        }
        // An instance that failed to initialize is released and nulled, so callers see only null
        // or a usable recorder.
        if (null != this.audioRecord && this.audioRecord.getState() == AudioRecord.STATE_UNINITIALIZED) {
            Logger.i(TAG, "audio record state error");
            this.audioRecord.release();
            this.audioRecord = null;
        }
    }

    @Override
    public final void addAudioPipe(IAudioDataSink pipe) {
        this.audioPipes.add(pipe);
    }

    @Override
    public final void requestStop() {
        // Recording does not stop here; this only switches from queuing packets to delivering
        // them.
        this.flushPending = true;
    }

    @Override
    public final void start() {
        Logger.i(TAG, "startRecoding");

        // recording must be true before the record thread starts, otherwise its loop exits at
        // once. The encode handler is created before the record thread, so sendFrame has a target
        // from the first packet.
        this.recording = true;
        this.startRecording();
        this.encodeThread = new HandlerThread("t_codec_input");
        this.encodeThread.start();
        this.encodeHandler = new RecordHandler(this, this.encodeThread.getLooper());
        this.recordThread = new RecordThread("t_audio_record");
        this.recordThread.start();
    }

    final void startRecording() {
        if (null != this.audioRecord) {
            AudioRecord record = this.audioRecord;
            // The hook runs before every startRecording, including restarts from readAudio.
            AudioRecordHook.beforeStartRecording();
            record.startRecording();
        }
    }

    @Override
    public final void release() {
        // Clearing recording ends the read loop, and notifyAll wakes a thread waiting for the
        // microphone. join then blocks until the record thread has released the AudioRecord and
        // the encode thread has exited.
        this.recording = false;
        if (this.recordThread != null) {
            synchronized(this.waitLock) {
                this.waitLock.notifyAll();
            }

            try {
                Logger.i(TAG, "release begin");

                long start = SystemClock.uptimeMillis();
                this.recordThread.join();
                Logger.i(TAG, "release end : " + (SystemClock.uptimeMillis() - start));
            } catch (InterruptedException e) {
                Logger.e(TAG, "interrupt on join");
            }
        }

        // Packets still queued here were never sent, which happens when requestStop() was never
        // called.
        this.pendingFrames.clear();
    }

    private void sendFrame(AudioDataPacket packet) {
        RecordHandler handler = this.encodeHandler;
        // what = 1 means deliver a packet; the packet is dropped if the handler is null, which is
        // the case before start() and after the stop message has been handled.
        Message msg = new Message();
        msg.what = 1;
        msg.obj = packet;

        if (null != handler) {
            handler.sendMessage(msg);
        }
    }

    final void waitEncodeStopped() {
        if (this.encodeHandler != null) {
            // Undelivered packet messages are removed before what = 2 asks the looper to quit;
            // join then waits for the encode thread to end.
            this.encodeHandler.removeMessages(1);
            this.encodeHandler.sendEmptyMessage(2);
        }

        if (this.encodeThread != null) {
            try {
                Logger.i(TAG, "waitEncodeStopped begin");
                long start = SystemClock.uptimeMillis();
                this.encodeThread.join();
                Logger.i(TAG, "waitEncodeStopped end : " + (SystemClock.uptimeMillis() - start));
            } catch (InterruptedException e) {
                Logger.e(TAG, "interrupt on join");
            }
        }
    }

    static final class RecordHandler extends Handler {
        /**
         * Held weakly so a queued message does not keep the fetcher alive; messages that arrive
         * after it is collected are ignored.
         */
        private WeakReference<AudioFetcher> audioRef;

        RecordHandler(AudioFetcher audioFetcher, Looper looper) {
            super(looper);
            this.audioRef = new WeakReference(audioFetcher);
        }

        @Override
        public final void handleMessage(Message msg) {
            AudioFetcher af = this.audioRef.get();
            if (null == af) {
                return;
            }

            switch (msg.what) {
                case 1:
                    AudioDataPacket packet = (AudioDataPacket) msg.obj;
                    Iterator pipes = af.audioPipes.iterator();
                    while (pipes.hasNext()) {
                        IAudioDataSink audioPipe = (IAudioDataSink) pipes.next();

                        try {
                            // Each sink gets the data, size, timestamp in microseconds and
                            // frameSize; an exception from one sink is logged, and the remaining
                            // sinks still receive the packet.
                            audioPipe.writeData(packet.data, packet.size, packet.presentationTimeUs, af.frameSize);
                        } catch (Exception e) {
                            Logger.e(TAG, "audioPipe.writeData exception, " + e);
                        }
                    }

                    // The data array returns to bufferPool only after every sink has written it.
                    if (packet.data != null) {
                        af.bufferPool.cache(packet.data);
                        packet.data = null;
                        packet.size = 0;
                    }
                    break;

                case 2:
                    // Quitting the looper lets waitEncodeStopped's join return; nulling
                    // encodeHandler makes later sendFrame calls drop their packets.
                    if (null != af.encodeThread) {
                        af.encodeThread.getLooper().quit();
                    }

                    af.encodeHandler = null;
            }


        }
    }

    final class RecordThread extends Thread {
        RecordThread(String name) {
            this.setName(name);
        }

        @Override
        public final void run() {
            Logger.i(TAG, "record thread enter ");

            int totalReadBytes = 0;
            while (AudioFetcher.this.recording) {
                // totalReadBytes sums the value returned by each readAudio pass.
                totalReadBytes += this.readAudio();
            }
            // When the loop read nothing, one extra packet of the whole buffer is queued or sent.
            if (totalReadBytes == 0) {
                // Timestamps are in microseconds, from nanoTime/1000 or uptimeMillis×1000; for
                // example, an uptime of 1500 ms gives 1,500,000 µs.
                AudioDataPacket packet = new AudioDataPacket(AudioFetcher.this.buffer,AudioFetcher.this.buffer.length, CameraFlags.useNanoTime ? System.nanoTime() / 1000L : SystemClock.uptimeMillis() * 1000L, AudioFetcher.this.bufferPool);


                if (!AudioFetcher.this.flushPending) {
                    AudioFetcher.this.pendingFrames.add(packet);
                } else {
                    if (AudioFetcher.this.pendingFrames.size() > 0) {
                        Iterator iterator = AudioFetcher.this.pendingFrames.iterator();

                        while (iterator.hasNext()) {
                            AudioDataPacket p = (AudioDataPacket) iterator.next();
                            AudioFetcher.this.sendFrame(p);
                        }

                        AudioFetcher.this.pendingFrames.clear();
                    }

                    AudioFetcher.this.sendFrame(packet);
                }
            }

            // The record thread owns the AudioRecord's stop and release once its loop ends.
            if (AudioFetcher.this.audioRecord != null) {
                AudioFetcher.this.audioRecord.stop();
                AudioFetcher.this.audioRecord.release();
                AudioFetcher.this.audioRecord = null;
            }

            Iterator<IAudioDataSink> pipes = AudioFetcher.this.audioPipes.iterator();

            while (pipes.hasNext()) {
                IAudioDataSink audioPipe = pipes.next();
                // Only EmptyAudioSink pipes are destroyed here; other sinks are left as they are.
                if (audioPipe instanceof EmptyAudioSink) {
                    ((EmptyAudioSink) audioPipe).destroy();
                }
            }

            // Shutting the encode thread down from here means release()'s join on the record
            // thread also covers encoder shutdown.
            AudioFetcher.this.waitEncodeStopped();
            Logger.i(TAG, "record thread exit");

        }

        /**
         * Returns the bytes read, or 0 when no AudioRecord exists.
         */
        private int readAudio() {
            int readSize = 0;
            // Recreates and restarts the recorder on each pass while it is missing.
            if (AudioFetcher.this.audioRecord == null) {
                AudioFetcher.this.createAudioRecord();
                AudioFetcher.this.startRecording();
            }

            if (null != AudioFetcher.this.audioRecord) {
                readSize = AudioFetcher.this.audioRecord.read(AudioFetcher.this.buffer, 0, AudioFetcher.this.buffer.length);
                // Only positive reads become packets; zero or error results produce nothing.
                if (readSize > 0) {
                    AudioDataPacket packet = new AudioDataPacket(AudioFetcher.this.buffer, readSize, CameraFlags.useNanoTime ? System.nanoTime() / 1000L : SystemClock.uptimeMillis() * 1000L, AudioFetcher.this.bufferPool);
                    // frames are queued until requestStop() has been called
                    if (!AudioFetcher.this.flushPending) {
                        AudioFetcher.this.pendingFrames.add(packet);
                    } else {
                        // The backlog is sent before the new packet, so sinks receive packets in
                        // capture order.
                        if (AudioFetcher.this.pendingFrames.size() > 0) {
                            Iterator iterator = AudioFetcher.this.pendingFrames.iterator();

                            while (iterator.hasNext()) {
                                AudioDataPacket p = (AudioDataPacket) iterator.next();
                                AudioFetcher.this.sendFrame(p);
                            }

                            AudioFetcher.this.pendingFrames.clear();
                        }

                        AudioFetcher.this.sendFrame(packet);
                    }
                }
            } else {
                // Without a recorder, the whole buffer is sent as is: zeros before any read,
                // otherwise the last read's bytes.
                AudioDataPacket packet = new AudioDataPacket(AudioFetcher.this.buffer, AudioFetcher.this.buffer.length, CameraFlags.useNanoTime ? System.nanoTime() / 1000L : SystemClock.uptimeMillis() * 1000L, AudioFetcher.this.bufferPool);

                if (!AudioFetcher.this.flushPending) {
                    AudioFetcher.this.pendingFrames.add(packet);
                } else {
                    if (AudioFetcher.this.pendingFrames.size() > 0) {
                        Iterator iterator = AudioFetcher.this.pendingFrames.iterator();

                        while (iterator.hasNext()) {
                            AudioDataPacket p = (AudioDataPacket) iterator.next();
                            AudioFetcher.this.sendFrame(p);
                        }

                        AudioFetcher.this.pendingFrames.clear();
                    }

                    AudioFetcher.this.sendFrame(packet);
                }

                synchronized (AudioFetcher.this.waitLock) {
                    try {
                        // The wait in milliseconds is buffer.length / frameSize; for example, 3696
                        // / 176 = 21 ms. An interrupt simply ends the wait.
                        int waitMs = AudioFetcher.this.buffer.length / AudioFetcher.this.frameSize;

                        AudioFetcher.this.waitLock.wait(waitMs);
                    } catch (InterruptedException e) {
                    }
                }
            }

            return readSize;
        }
    }
}
