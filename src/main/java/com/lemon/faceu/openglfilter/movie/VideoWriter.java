/*
 * Encodes frames drawn onto inputSurface into H.264 and writes the packets to a MediaMuxer track.
 * The constructor configures and starts the encoder, and getMediaFormat polls once for the output
 * format the caller adds as a muxer track. drainData is then called repeatedly with that track
 * index, the last time with endOfStream true, and release frees the codec and surface. When
 * timestampSource is set, every written packet takes its time from it instead of from the encoder.
 */
package com.lemon.faceu.openglfilter.movie;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;
import android.view.Surface;

import com.lemon.faceu.sdk.utils.Logger;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * H.264 encoder fed through inputSurface, drained into a muxer track like AudioWriter.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public final class VideoWriter implements IAudioEncoder {
    private static final String TAG = "VideoWriter";

    /**
     * Set to null by release; drainData and release check it, so calls after release do nothing.
     */
    MediaCodec codec;
    public final Surface inputSurface;
    /** When set, each packet is stamped with its time (microseconds), e.g. the decoded frame's. */
    public IPresentationTimeSource timestampSource;
    private final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

    public VideoWriter(int width, int height, int bitRate, int frameRate) throws IOException {
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
        // COLOR_FormatSurface makes the encoder take its frames from the Surface rather than from
        // input buffers.
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        // A key frame is requested every second.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        Logger.d(TAG, "format: " + format);
        codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // The input surface has to be created after configure and before start.
        inputSurface = codec.createInputSurface();
        codec.start();
    }

    @Override
    public MediaFormat getMediaFormat() {
        // Waits up to 50 ms; any other status, such as try-again, gives null.
        int status = codec.dequeueOutputBuffer(bufferInfo, 50000);
        if (status == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            return codec.getOutputFormat();
        }
        if (status >= 0) {
            // A packet before the format: the format is already known, the packet is dropped.
            codec.releaseOutputBuffer(status, false);
            return codec.getOutputFormat();
        }
        return null;
    }

    /** Writes what the encoder has ready; at endOfStream it ends the input and drains to the end. */
    @Override
    public void drainData(MediaMuxer muxer, int trackIndex, boolean endOfStream) {
        if (codec == null) {
            return;
        }
        if (endOfStream) {
            // Ends input for a Surface-fed encoder; frames drawn after this are not encoded.
            codec.signalEndOfInputStream();
        }
        // Counts empty polls; with endOfStream the loop breaks on the 11th, about 110 ms at 10 ms
        // each, if the end-of-stream flag never comes.
        int idle = 0;
        while (true) {
            int status = codec.dequeueOutputBuffer(bufferInfo, 10000);
            if (status == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // At the end, a few empty polls are allowed for the last frames to come out.
                if (!endOfStream || ++idle > 10) {
                    break;
                }
            } else if (status >= 0) {
                ByteBuffer data = codec.getOutputBuffer(status);
                // Codec-config buffers are skipped because the muxer gets that data from the
                // format given when the track was added.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && bufferInfo.size > 0 && data != null) {
                    // Position and limit mark just this packet's bytes for writeSampleData.
                    data.position(bufferInfo.offset);
                    data.limit(bufferInfo.offset + bufferInfo.size);
                    if (timestampSource != null) {
                        bufferInfo.presentationTimeUs = timestampSource.getPresentationTime();
                    }
                    muxer.writeSampleData(trackIndex, data, bufferInfo);
                }
                // Every dequeued buffer is returned, whether written or not; other statuses, such
                // as a format change, just lead to another poll.
                codec.releaseOutputBuffer(status, false);
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    break;
                }
            }
        }
    }

    /** Idempotent; stop and release failures are only logged. */
    @Override
    public void release() {
        try {
            if (codec != null) {
                codec.stop();
                codec.release();
                // After this, a second call skips everything, so the surface is released only
                // once.
                codec = null;
                if (inputSurface != null) {
                    inputSurface.release();
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, "exception on release, " + e);
        }
    }

    /** The encoder's size, bit rate, frame rate and profile, read by the camera screen's encoder report. */
    public static final class EncoderInfoEvent extends com.lm.components.thread.event.Event {
        /**
         * Plain fields filled in by whoever sends the event; nothing here sets them.
         */
        public int w;
        public int h;
        public int bitRate;
        public int frameRate;
        public int profile;

        public EncoderInfoEvent() {
            this.id = "MediaCodecCrashEvent";
        }
    }
}
