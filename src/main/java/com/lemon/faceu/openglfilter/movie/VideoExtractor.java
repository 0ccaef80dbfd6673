/*
 * Decodes one file's video track with MediaCodec straight onto a Surface, pacing each rendered
 * frame against a FrameWriter handshake and publishing the last frame's time through
 * IPresentationTimeSource. The constructor opens the file, selects the first video track and reads
 * its size and frame rate. DecodeTask.run then calls decode on its own thread, and awaitStopped
 * lets another thread block until that run ends. requestStop sets a volatile flag that the decode
 * loop checks once per pass, and it also wakes the FrameWriter. outputSurface must be set before
 * decode, and the extractor is released when decode ends, so an instance decodes only once.
 */
package com.lemon.faceu.openglfilter.movie;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.view.Surface;

import com.lemon.faceu.sdk.utils.Logger;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.CountDownLatch;

/**
 * Decodes the video track of a file onto outputSurface, one frame at a time: before a frame is
 * rendered it waits until the reader (frameWriter) has taken the previous one. The presentation
 * time (in microseconds) is that of the last frame rendered. readyLatch is counted down once the
 * file is open and its video track found, so a stop can go on from there.
 */
public final class VideoExtractor implements IPresentationTimeSource {
    private static final String TAG = "VideoExtractor2";

    /**
     * Invoked on the decoding thread after run ends, whether decode returned or threw.
     */
    public interface DecodeCallback {
        void onFinished();
    }

    /** Runs the decoding on its thread and reports its end. */
    public static final class DecodeTask implements Runnable {
        public final VideoExtractor videoExtractor;
        final DecodeCallback callback;
        public boolean finished;
        /**
         * awaitStopped waits only when this is non-null, so it has to be assigned before the
         * thread runs for a stop to be awaited.
         */
        public Thread mThread;
        private final Object stopLock = new Object();
        private boolean stopped;

        public DecodeTask(VideoExtractor videoExtractor, DecodeCallback callback) {
            this.videoExtractor = videoExtractor;
            this.callback = callback;
        }

        @Override
        public void run() {
            try {
                // Exceptions are logged and not rethrown, so the flags and the callback below are
                // still reached.
                videoExtractor.decode();
            } catch (Exception e) {
                Logger.e(TAG, "decode failed", e);
            } finally {
                // The flags are set and waiters woken under stopLock, so awaitStopped cannot miss
                // the notify between its check and its wait.
                synchronized (stopLock) {
                    stopped = true;
                    finished = true;
                    stopLock.notifyAll();
                }
                // Runs outside the lock, after waiters have already been released.
                if (callback != null) {
                    callback.onFinished();
                }
            }
        }

        /** Returns at once when the task never started. */
        public void awaitStopped() {
            if (mThread == null) {
                return;
            }
            synchronized (stopLock) {
                // The loop rechecks stopped after every wakeup; an interrupt returns at once, with
                // stopped possibly still false.
                while (!stopped) {
                    try {
                        stopLock.wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }
    }

    public int mVideoWidth;
    public int mVideoHeight;
    public int frameRate;
    public Surface outputSurface;
    /** Start over at the end of the file instead of ending. */
    public boolean looping;
    /**
     * Optional; when null, frames are rendered without any handshake.
     */
    public FrameWriter frameWriter;

    private final MediaExtractor extractor = new MediaExtractor();
    private MediaFormat format;
    private volatile boolean stopRequested;
    /**
     * Volatile because getPresentationTime is read from other threads, for example by VideoWriter
     * through its timestampSource.
     */
    private volatile long presentationTimeUs;

    public VideoExtractor(File file, CountDownLatch readyLatch) throws IOException {
        if (!file.canRead()) {
            throw new IOException("can't read " + file);
        }
        extractor.setDataSource(file.getAbsolutePath());
        // Only the first track whose MIME type starts with video/ is selected, so readSampleData
        // returns only video samples.
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            MediaFormat f = extractor.getTrackFormat(i);
            String mime = f.getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith("video/")) {
                extractor.selectTrack(i);
                format = f;
                break;
            }
        }
        // On this path the extractor is released and readyLatch is never counted down.
        if (format == null) {
            extractor.release();
            throw new IOException("no video track in " + file);
        }
        mVideoWidth = format.getInteger(MediaFormat.KEY_WIDTH);
        mVideoHeight = format.getInteger(MediaFormat.KEY_HEIGHT);
        // Falls back to 30 fps when the container gives no frame rate.
        frameRate = format.containsKey(MediaFormat.KEY_FRAME_RATE) ? format.getInteger(MediaFormat.KEY_FRAME_RATE) : 30;
        readyLatch.countDown();
    }

    @Override
    public long getPresentationTime() {
        return presentationTimeUs;
    }

    public void requestStop() {
        stopRequested = true;
        // Releases a decode thread that may be blocked in awaitWriter, so the loop can see
        // stopRequested.
        if (frameWriter != null) {
            frameWriter.forceStop();
        }
    }

    void decode() throws IOException {
        MediaCodec decoder = null;
        try {
            decoder = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            // With a Surface, decoded frames go to outputSurface when releaseOutputBuffer is
            // called with true; no pixel bytes come back here.
            decoder.configure(format, outputSurface, null, 0);
            decoder.start();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean inputDone = false;
            while (!stopRequested) {
                if (!inputDone) {
                    // Both dequeue calls wait at most 10000 µs (10 ms), so the stop flag is
                    // rechecked at least every 20 ms or so.
                    int in = decoder.dequeueInputBuffer(10000);
                    if (in >= 0) {
                        ByteBuffer buffer = decoder.getInputBuffer(in);
                        // A null input buffer is treated like the end of the samples (size -1).
                        int size = buffer == null ? -1 : extractor.readSampleData(buffer, 0);
                        // When looping, the extractor rewinds to the first sync sample and an
                        // empty, unflagged buffer returns the slot; the decoder never sees end of
                        // stream, so only requestStop ends a looping decode.
                        if (size < 0 && looping) {
                            extractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                            decoder.queueInputBuffer(in, 0, 0, 0, 0);
                        } else if (size < 0) {
                            decoder.queueInputBuffer(in, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            decoder.queueInputBuffer(in, 0, size, extractor.getSampleTime(), 0);
                            extractor.advance();
                        }
                    }
                }
                int out = decoder.dequeueOutputBuffer(info, 10000);
                if (out >= 0) {
                    // Empty output buffers, such as the end-of-stream one, are released without
                    // rendering and skip the handshake.
                    boolean render = info.size > 0;
                    if (render && frameWriter != null) {
                        // Blocks until the writer has taken the previous frame, so a new frame
                        // never replaces one that has not yet been read.
                        frameWriter.awaitWriter();
                    }
                    // Published before the frame is rendered and signalled, so a reader woken by
                    // signalWriterReady sees this frame's time.
                    presentationTimeUs = info.presentationTimeUs;
                    decoder.releaseOutputBuffer(out, render);
                    if (render && frameWriter != null) {
                        frameWriter.signalWriterReady();
                    }
                    // Only reachable when not looping, since only that path queues the
                    // end-of-stream flag.
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        break;
                    }
                }
            }
        } finally {
            if (decoder != null) {
                try {
                    // A stop failure is logged so that release and the extractor release still
                    // run.
                    decoder.stop();
                } catch (IllegalStateException e) {
                    Logger.e(TAG, "stop decoder failed, " + e);
                }
                decoder.release();
            }
            // Also runs when creating or configuring the decoder threw.
            extractor.release();
        }
    }
}
