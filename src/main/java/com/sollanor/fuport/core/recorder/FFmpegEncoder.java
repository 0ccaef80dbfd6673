/*
 * Converts video frames and buffers PCM audio handed in by producer threads, then encodes both
 * into one output file on a background task. encodeVideo scales each frame into a frame taken from
 * the video JitterBuffer. writeAudio cuts incoming bytes into 4096-byte blocks for the audio
 * JitterBuffer. The task pops from both buffers, feeds the native recorder and recycles each
 * frame. stop ends the task, which first drains what is queued, then releases the recorder and
 * dispatches a completion event.
 */
package com.sollanor.fuport.core.recorder;

import com.sollanor.fuport.common.events.FFmpegEncodeCompletedEvent;
import com.sollanor.fuport.compatibility.SvrDeviceInfo;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.media.recorder.MediaNativeRecorder;
import com.lemon.media.widget.MediaNativeConverter;
import com.lm.components.thread.event.EventBus;
import com.lm.components.thread.task.TaskRunner;
import com.lm.components.thread.thread.TaskType;
import android.os.SystemClock;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

public final class FFmpegEncoder {
    /**
     * Set by stop and read by the encoder loop; once true the loop still runs until both ready
     * queues are empty.
     */
    AtomicBoolean stopped = new AtomicBoolean(false);
    JitterBuffer videoBuffer;
    JitterBuffer audioBuffer;
    FpsCounter stats;
    long videoFrameCount;
    long audioFrameCount;
    long recorderHandle;
    private long swsContext;
    private final int dstWidth;

    private ByteBuffer audioPending;

    public FFmpegEncoder(final String outputPath, final int fps, int srcWidth, int srcHeight, final int width,
                         final int height) {
        dstWidth = width;
        // Each video frame holds width*height*3/2 bytes, e.g. 720x1280 gives 1,382,400 bytes, and
        // at most 90 such frames are ever allocated.
        videoBuffer = new JitterBuffer(width * height * 3 / 2, 90, "Video");
        // PCM
        audioBuffer = new JitterBuffer(4096, 300, "Audio");

        audioPending = ByteBuffer.allocate(4096);

        swsContext = MediaNativeConverter.createSwsContext(srcWidth, srcHeight, 1, width, height, 2);
        if (0L == swsContext) {
            Logger.e("ffmpeg_encoder", "create sws context error");
        }

        final int sampleRate = 44100;
        final int channels = 3;
        // The native recorder is created inside the task, so every use of recorderHandle runs on
        // that one thread.
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                Logger.i("ffmpeg_encoder", "encoder thread id %d", Thread.currentThread().getId());

                videoFrameCount = 0;
                audioFrameCount = 0;
                stats = new FpsCounter(30);
                recorderHandle = MediaNativeRecorder.createRecorder(
                        outputPath,
                        30,
                        5 * 1024 * 1024,
                        width,
                        height,
                        sampleRate,
                        channels,
                        SvrDeviceInfo.INSTANCE.ffmpegEncodeParam
                );

                // Keep encoding until stopped and both queues are drained
                while (!stopped.get() || !videoBuffer.isEmpty() || !audioBuffer.isEmpty()) {
                    // Video and audio are popped alternately, at most one of each per pass, so
                    // neither stream waits for the other to drain.
                    Frame frame = videoBuffer.pop();
                    if (frame != null) {
                        stats.begin();
                        MediaNativeRecorder.recordVideo(recorderHandle, frame.buffer, 0, frame.mTimeStamp);
                        videoBuffer.recycle(frame);
                        stats.end();

                        Logger.i("ffmpeg_encoder", "video encode fps %f", stats.get());

                        ++videoFrameCount;
                    }

                    frame = audioBuffer.pop();
                    if (frame != null) {
                        long start = SystemClock.elapsedRealtime();
                        MediaNativeRecorder.recordAudio(recorderHandle, frame.buffer, frame.buffer.capacity());
                        Logger.i("ffmpeg_encoder", "audio encode cost %d", SystemClock.elapsedRealtime() - start);
                        audioBuffer.recycle(frame);
                        ++audioFrameCount;
                    }
                }

                MediaNativeRecorder.releaseRecorder(recorderHandle);
                recorderHandle = 0L;

                FFmpegEncodeCompletedEvent event = new FFmpegEncodeCompletedEvent();
                // The event carries the video frame count in startTime and the audio frame count
                // in endTime.
                event.startTime = videoFrameCount;
                event.endTime = audioFrameCount;
                event.outputPath = outputPath;
                EventBus.INSTANCE.dispatch(event);
            }
        }, "FFmpegEncoderThread", TaskType.IO);
    }

    public synchronized void stop() {
        stopped.set(true);
        // Runs under the same lock as encodeVideo, so a scale in progress finishes before the
        // context is released; later encodeVideo calls log and return.
        if (0L != swsContext) {
            MediaNativeConverter.releaseSwsContext(swsContext);
            swsContext = 0L;
        }
    }

    public synchronized void encodeVideo(ByteBuffer data, int width, int height, long timestamp) {
        if (0L == swsContext) {
            Logger.e("ffmpeg_encoder", "sws context null");
            return;
        }

        // When the buffer is full this is a reclaimed queued frame whose content is dropped; null
        // only when nothing can be reclaimed, and then this frame is skipped.
        Frame frame = videoBuffer.obtain();
        if (frame == null) {
            Logger.e("ffmpeg_encoder", "video buffer obtain null");
            return;
        }

        frame.mTimeStamp = timestamp;
        // Source rows are 4*width bytes; the destination gets two planes, each with a row stride
        // equal to the output width.
        int srcStride[] = {4 * width}, dstStride[] = {dstWidth, dstWidth};
        MediaNativeConverter.swsScale(swsContext, data.array(), srcStride, frame.buffer.array(), dstStride);
        videoBuffer.push(frame);
    }

    public synchronized void writeAudio(byte[] data, int size) {
        if (size < 0) {
            return;
        }

        // Accumulate samples and hand them over in blocks of the pending buffer's size
        int write = 0;
        while (size - write > 0) {
            int empty = audioPending.capacity() - audioPending.position();
            if (empty >= size - write) {
                audioPending.put(data, write, size - write);
                break;
            }

            // Fill the block to exactly 4096 bytes. Example: with 4000 bytes pending and size 200,
            // 96 bytes complete the block, it is queued and reset, then the remaining 104 bytes
            // fit and the loop ends.
            audioPending.put(data, write, empty);
            Frame frame = audioBuffer.obtain();
            if (frame != null) {
                frame.buffer.position(0);
                frame.buffer.put(audioPending.array(), 0, audioPending.capacity());
                audioBuffer.push(frame);
            }

            // Reset whether or not a frame was obtained; without a frame the filled block is
            // overwritten by the next bytes.
            audioPending.position(0);
            write += empty;
        }
    }
}
