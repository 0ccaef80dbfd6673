/*
 * Decodes one track of a media file on its own thread with MediaExtractor and MediaCodec, starting
 * near a given time. decodeLoop sets up the extractor and a surfaceless decoder. Each pass then
 * feeds every sample it can without blocking and pulls at most one output, waiting up to 5 ms for
 * it. Video outputs are converted to NV21 and other outputs copied raw, then copied again into a
 * pooled FrameInfo backed by a BufferPool array. The loop ends on cancel or once the end-of-stream
 * flag comes back out, after which the base class calls releaseResources.
 */
package com.sollanor.fuport.common.media;

import android.annotation.TargetApi;
import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;

import com.sollanor.fuport.common.utlis.BufferPool;
import com.lemon.faceu.sdk.utils.MutableRefs;
import com.lemon.media.data.FrameInfo;

import java.nio.ByteBuffer;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public final class FrameDecoderThread extends CancelableWorker {
    private String sourcePath;
    private int trackIndex;
    private long startTimeUs;
    private FrameInfoPool framePool;
    private FrameCallback callback;
    private BufferPool bufferPool;
    /**
     * Last array returned by a converter, handed back on the next call so it is reused when large
     * enough and replaced when not.
     */
    private byte[] reusableBuffer;
    private boolean mIsVideo;
    private MediaExtractor extractor = null;
    private MediaCodec codec = null;

    public FrameDecoderThread(String sourcePath, int trackIndex, long startTimeUs, FrameInfoPool framePool, BufferPool bufferPool, FrameCallback callback) {
        super("FrameNativeDecoder");
        this.sourcePath = sourcePath;
        this.trackIndex = trackIndex;
        this.startTimeUs = startTimeUs;
        this.callback = callback;
        this.framePool = framePool;
        this.bufferPool = bufferPool;
    }

    @Override
    protected void decodeLoop() throws Exception {
        boolean finished = false;
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        MutableRefs.IntRef outputIndex = new MutableRefs.IntRef();
        MutableRefs.SizeRef wh = new MutableRefs.SizeRef(-1, -1);
        MediaFormat inputFormat;

        //region Initialize MediaExtractor
        extractor = new MediaExtractor();
        extractor.setDataSource(this.sourcePath);
        inputFormat = extractor.getTrackFormat(this.trackIndex);
        String mime = inputFormat.getString(MediaFormat.KEY_MIME);
        // Chooses the output path below: video tracks are read as Images, other tracks as raw byte
        // buffers.
        mIsVideo = mime.startsWith("video/");
        extractor.selectTrack(this.trackIndex);
        // Decoding starts at the loader's last seek, on the nearest sync sample as there.
        if (startTimeUs > 0) {
            extractor.seekTo(startTimeUs, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
        }
        //endregion

        codec = MediaCodec.createDecoderByType(mime);
        // No surface is given, so decoded data stays in memory where getOutputImage and
        // getOutputBuffer can read it.
        codec.configure(inputFormat, null, null, 0);
        codec.start();

        boolean inputEOS = false;
        //region decodeLoop
        while (!mCanceled && !finished) {

            // Reset on every pass so that, when nothing is dequeued, stale values from the
            // previous pass can't trigger the copy or the end-of-stream check.
            outputIndex.value = MediaCodec.INFO_TRY_AGAIN_LATER;
            wh.width = wh.height = -1;

            // 1. feed input; end of stream is queued once the extractor has no sample left
            if (!inputEOS) {
                if (extractor.getSampleTrackIndex() >= 0) {
                    // Fills free input buffers without waiting (timeout 0); stops at the first
                    // call with no free buffer or when readSampleData returns a negative count.
                    while (true) {
                        int inputIndex = codec.dequeueInputBuffer(0);
                        if (inputIndex >= 0) {
                            ByteBuffer inputBuffer = codec.getInputBuffer(inputIndex);
                            int numRead = extractor.readSampleData(inputBuffer, 0);
                            if (numRead < 0) {
                                inputIndex = -1;
                            } else {
                                inputBuffer.position(0);
                                inputBuffer.limit(numRead);
                                codec.queueInputBuffer(inputIndex, 0, numRead, extractor.getSampleTime(), 0);
                            }
                        }
                        if (inputIndex < 0)
                            break;
                        extractor.advance();
                    }
                } else {
                    // If no input buffer is free, the end-of-stream buffer isn't queued and
                    // inputEOS stays false, so it is retried on the next pass.
                    int ix = codec.dequeueInputBuffer(0);
                    if (ix >= 0) {
                        codec.queueInputBuffer(ix, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        inputEOS = true;
                    }
                }
            }
            // 2. dequeue outputs
            byte[] out;
            int len;
            if (mIsVideo) {
                out = getVideoFrameImage_above21(codec, reusableBuffer, outputIndex, info, wh);
                // NV21 holds 12 bits per pixel; for example 1280x720 gives 1280*720*3/2 = 1382400
                // bytes.
                len = wh.width * wh.height * 3 / 2;
            } else {
                codec.getOutputBuffers();
                out = getOutputBufferImage(codec, reusableBuffer, outputIndex, info);
                len = info.size;
            }
            if (out != null) {
                // 3. output
                reusableBuffer = out;
                FrameInfo frameInfo = framePool.obtain();
                frameInfo.trackIndex = this.trackIndex;
                // The frame gets its own copy, so reusableBuffer can be overwritten on the next
                // pass.
                frameInfo.data = bufferPool.get(len);
                System.arraycopy(reusableBuffer, 0, frameInfo.data, 0, len);
                frameInfo.pts = info.presentationTimeUs;
                frameInfo.len = len;
                frameInfo.width = wh.width;
                frameInfo.height = wh.height;
            }
            if (outputIndex.value == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                if (!mCanceled && callback != null) {
                    codec.getOutputFormat();
                }
            }
            // Only a buffer actually dequeued this pass (index >= 0) carries fresh flags; the end
            // is reached when that buffer has the EOS flag after EOS input was sent.
            if (inputEOS && outputIndex.value >= 0 && (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                finished = true;
            }
        }
        //endregion
    }

    /**
     * Waits up to 5000 µs for one output buffer, converts its Image to NV21 sized by the crop
     * rectangle, then releases the buffer without rendering; on a negative index out stays null
     * and the index is still reported through outputIndex.
     */
    private byte[] getVideoFrameImage_above21(MediaCodec codec, byte[] reusableBuffer, MutableRefs.IntRef outputIndex, MediaCodec.BufferInfo info, MutableRefs.SizeRef wh) {
        byte[] out = null;
        int index = codec.dequeueOutputBuffer(info, 5000); // timeout 5ms
        if (index >= 0) {

            Image imageInt = codec.getOutputImage(index);
            if (imageInt != null) {
                out = MediaFrameUtils.imageToNv21(imageInt, reusableBuffer);
                wh.width = imageInt.getCropRect().width();
                wh.height = imageInt.getCropRect().height();
                // Closed before releaseOutputBuffer, since the Image is backed by that output
                // buffer.
                imageInt.close();
            }

            codec.releaseOutputBuffer(index, false);
        }
        outputIndex.value = index;
        return out;
    }

    /**
     * Copies the valid range offset to offset+size of one output buffer, allocating only when
     * reusableBuffer is null or shorter than info.size; returns null when nothing was dequeued.
     */
    private byte[] getOutputBufferImage(MediaCodec codec, byte[] reusableBuffer, MutableRefs.IntRef outputIndex, MediaCodec.BufferInfo info) {
        byte[] out = reusableBuffer;
        ByteBuffer buf;
        int index = codec.dequeueOutputBuffer(info, 5000); // timeout 5ms
        if (index >= 0) {
            buf = codec.getOutputBuffer(index);
            buf.position(info.offset);
            buf.limit(info.offset + info.size);
            if (out == null || out.length < info.size) {
                out = new byte[info.size];
            }
            buf.get(out, 0, info.size);
            codec.releaseOutputBuffer(index, false);
        } else {
            out = null;
        }
        outputIndex.value = index;
        return out;
    }

    @Override
    protected void releaseResources() {
        // Fields are nulled after release, so a second call does nothing.
        if (extractor != null) {
            extractor.release();
            extractor = null;
        }
        if (codec != null) {
            codec.stop();
            codec.release();
            codec = null;
        }
    }

}
