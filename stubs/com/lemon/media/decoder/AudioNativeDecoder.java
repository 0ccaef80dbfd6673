// Stand-in for the native FFmpeg audio decoder of the fumedia library, which is not rebuilt. It
// decodes with the platform's MediaExtractor and MediaCodec instead; the PCM keeps the file's own
// sample rate and channels (the native decoder resamples to sampleRate).
package com.lemon.media.decoder;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.lemon.media.data.FrameInfo;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public final class AudioNativeDecoder {
    /** Codes of getNextAudioFrame, as getLogicError reads them. */
    private static final int OK = 0;
    private static final int END_OF_STREAM = 1;
    private static final int DECODE_ERROR = 2;

    private static final class Decoder {
        MediaExtractor extractor;
        MediaCodec codec;
        boolean inputDone;
        final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
    }

    private static final Map<Long, Decoder> decoders = new HashMap<>();
    private static long nextHandle = 1;

    private AudioNativeDecoder() {
    }

    /** A handle for the first audio track of path, or -1 when it cannot be opened. */
    public static synchronized long createAudioDecoder(String path, int sampleRate) {
        Decoder d = new Decoder();
        try {
            d.extractor = new MediaExtractor();
            d.extractor.setDataSource(path);
            for (int i = 0; i < d.extractor.getTrackCount(); i++) {
                MediaFormat format = d.extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio/")) {
                    d.extractor.selectTrack(i);
                    d.codec = MediaCodec.createDecoderByType(mime);
                    d.codec.configure(format, null, null, 0);
                    d.codec.start();
                    break;
                }
            }
        } catch (Exception e) {
            d.codec = null;
        }
        if (d.codec == null) {
            d.extractor.release();
            return -1;
        }
        long handle = nextHandle++;
        decoders.put(handle, d);
        return handle;
    }

    private static synchronized Decoder get(long handle) {
        return decoders.get(handle);
    }

    public static void seekAudioToPositionUs(long handle, long positionUs) {
        Decoder d = get(handle);
        if (d == null) {
            return;
        }
        d.extractor.seekTo(positionUs, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
        d.codec.flush();
        d.inputDone = false;
    }

    /** Decodes the next PCM frame into frame (data, len, pts). */
    public static int getNextAudioFrame(long handle, FrameInfo frame) {
        Decoder d = get(handle);
        if (d == null) {
            return DECODE_ERROR;
        }
        try {
            for (int tries = 0; tries < 500; tries++) {
                if (!d.inputDone) {
                    int in = d.codec.dequeueInputBuffer(10000);
                    if (in >= 0) {
                        int size = d.extractor.readSampleData(d.codec.getInputBuffer(in), 0);
                        if (size < 0) {
                            d.codec.queueInputBuffer(in, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            d.inputDone = true;
                        } else {
                            d.codec.queueInputBuffer(in, 0, size, d.extractor.getSampleTime(), 0);
                            d.extractor.advance();
                        }
                    }
                }
                int out = d.codec.dequeueOutputBuffer(d.info, 10000);
                if (out < 0) {
                    continue;
                }
                boolean end = (d.info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                if (d.info.size > 0) {
                    ByteBuffer buffer = d.codec.getOutputBuffer(out);
                    if (frame.data == null || frame.data.length < d.info.size) {
                        frame.data = new byte[d.info.size];
                    }
                    buffer.position(d.info.offset);
                    buffer.get(frame.data, 0, d.info.size);
                    frame.len = d.info.size;
                    frame.pts = d.info.presentationTimeUs;
                    d.codec.releaseOutputBuffer(out, false);
                    return OK;
                }
                d.codec.releaseOutputBuffer(out, false);
                if (end) {
                    return END_OF_STREAM;
                }
            }
        } catch (RuntimeException e) {
            return DECODE_ERROR;
        }
        return DECODE_ERROR;
    }

    public static int getLogicError(int code) {
        return code;
    }

    public static synchronized void releaseAudioDecoder(long handle) {
        Decoder d = decoders.remove(handle);
        if (d != null) {
            d.codec.stop();
            d.codec.release();
            d.extractor.release();
        }
    }
}
