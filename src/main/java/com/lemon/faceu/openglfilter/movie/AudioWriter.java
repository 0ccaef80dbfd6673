/*
 * Encodes raw PCM bytes to AAC-LC with a MediaCodec that the constructor starts, and writes the
 * encoded samples into a MediaMuxer track. writeData feeds input buffers in chunks with computed
 * times. getMediaFormat polls once for the output format. drainData moves every ready output
 * buffer into the muxer and keeps times from going backwards. The codec, a shared BufferInfo and
 * the next-time counter are shared state. An atomic state (idle, writing, released) lets release
 * run during a write, and whichever side finishes last stops the codec. drainData throws on a
 * format change, so the format must already have been taken by getMediaFormat.
 */
package com.lemon.faceu.openglfilter.movie;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;

import com.lemon.faceu.openglfilter.debug.DebugFlags;
import com.lemon.faceu.sdk.utils.Logger;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * audio encoder impl using MediaCodec, producing AAC
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public final class AudioWriter extends EmptyAudioSink implements IAudioEncoder {
    /**
     * Created and started in the constructor and set to null once releaseEncoder stops it;
     * writeData checks it for null on each pass.
     */
    MediaCodec codec;

    public AudioWriter(final int sampleRate, final int channelCount) throws IOException {
        MediaFormat newAudioFormat = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC,
                sampleRate, channelCount);
        // The bit rate is sample rate times channels times two, so 44100 Hz stereo gives 176400.
        newAudioFormat.setInteger(MediaFormat.KEY_BIT_RATE, sampleRate * channelCount * 2);
        newAudioFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        newAudioFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 32768);
        Logger.d("AudioWriter", "format: " + newAudioFormat);
        // Integer division truncates first, so 44100 Hz stereo gives 44 * 2 * 2 = 176 bytes per
        // ms. drainData uses this value to turn a sample's byte size into a duration.
        bytesPerMs = sampleRate / 1000 * channelCount * 2;
        codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
        codec.configure(newAudioFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        codec.start();
    }

    /**
     * Earliest time the next muxed sample may carry. drainData raises any earlier sample time to
     * this value.
     */
    long nextPtsUs = 0;
    int bytesPerMs;

    @Override
    public final MediaFormat getMediaFormat() {
        MediaFormat mediaFormat = null;
        // Waits up to 50 ms for one output status. Only a format-changed status yields a result;
        // every other outcome returns null.
        int encoderStatus = codec.dequeueOutputBuffer(bufferInfo, 50000);

        if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
            // no output available yet
            if (DebugFlags.verboseLog) {
                Logger.d("AudioWriter", "no output available, spinning to await EOS");
            }
        } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            mediaFormat = codec.getOutputFormat();
            if (DebugFlags.verboseLog) {
                Logger.d("AudioWriter", "encoder output format changed: " + mediaFormat);
            }
        } else if (encoderStatus < 0) {
            if (DebugFlags.verboseLog) {
                Logger.d("AudioWriter", "unexcepted result from encode.dequueOutputBuffer");
            }
        }

        if (DebugFlags.verboseLog) {
            Logger.d("AudioWriter", "getMediaFormat: " + mediaFormat);
        }

        return mediaFormat;
    }

    /**
     * Cleared by release and destroy. writeData checks it on each pass, so a pending write loop
     * ends.
     */
    private volatile boolean mIsRunning = true;

    // 1: idle, 2: writing data, 3: released
    private AtomicInteger mState = new AtomicInteger(1);

    @Override
    public final void release() {
        mIsRunning = false;
        Logger.i("AudioWriter", "total count: " + sampleCount);
        // From idle, the state goes straight to released and the codec is freed here. Otherwise a
        // write was running or release already ran, and the state is forced to released. The codec
        // is freed here only if the write finished in between; if not, writeData's final check
        // sees the released state and frees it. A second release finds state 3 and does nothing.
        if (!mState.compareAndSet(1, 3)) {
            if (mState.getAndSet(3) == 1) {
                releaseEncoder();
            }
        } else {
            // not writing, so the encoder can be released right away
            releaseEncoder();
        }
    }

    /**
     * Stops and releases the codec at most once, since codec is nulled afterwards; any failure is
     * logged and swallowed.
     */
    private void releaseEncoder() {
        try {
            if (codec != null) {
                codec.stop();
                codec.release();
                codec = null;
            }
        } catch (Exception e) {
            Logger.e("AudioWriter", "exception on releaseEncoder, " + e);
        }
    }

    @Override
    public final void drainData(MediaMuxer muxer, int audioTrackIndex, boolean endOfStream) {
        ByteBuffer[] encoderOutputBuffers = codec.getOutputBuffers();

        while (true) {
            if (DebugFlags.verboseLog) {
                Logger.d("AudioWriter", "audio drainData");
            }

            int encoderStatus;
            try {
                // Any exception from this dequeue ends the drain without writing more.
                encoderStatus = codec.dequeueOutputBuffer(bufferInfo, 1000);
            } catch (Exception e) {
                return;
            }

            // The loop keeps writing output buffers while each poll finds one within 1 ms, and
            // returns at the first empty poll.
            if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // no output available yet
                break;      // out of while
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                encoderOutputBuffers = codec.getOutputBuffers();
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // the format was already taken by getMediaFormat
                throw new RuntimeException("format changed twice");
            } else if (encoderStatus < 0) {
                Logger.w("AudioWriter", "unexpected result from encoder.dequeueOutputBuffer: " + encoderStatus);
            } else { // encoderStatus >= 0
                ByteBuffer encodedData = encoderOutputBuffers[encoderStatus];
                if (encodedData == null) {
                    throw new RuntimeException("encoderOutputBuffer " + encoderStatus + " was null");
                }

                // Codec config data is not written as a sample. Setting size to 0 skips the write,
                // but the buffer is still released below.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    Logger.d("AudioWriter", "ignoring BUFFER_FLAG_CODEC_CONFIG");
                    bufferInfo.size = 0;
                }

                if (bufferInfo.size != 0) {
                    if (-1 == audioTrackIndex) {
                        throw new RuntimeException("muxer hasn't started");
                    }

                    // adjust the ByteBuffer values to match BufferInfo
                    encodedData.position(bufferInfo.offset);
                    encodedData.limit(bufferInfo.offset + bufferInfo.size);

                    if (bufferInfo.presentationTimeUs < nextPtsUs) {
                        bufferInfo.presentationTimeUs = nextPtsUs;
                    }

                    sampleCount++;
                    if (DebugFlags.verboseLog) {
                        Logger.d("AudioWriter", "writeSampleData to muxer, timeUs: " + bufferInfo.presentationTimeUs);
                    }

                    // write encoded data to muxer
                    muxer.writeSampleData(audioTrackIndex, encodedData, bufferInfo);
                    // The next minimum time is this one plus the sample's size in whole ms,
                    // rounded up. With 176 bytes per ms, 371 bytes give 2 ms plus 1 for the
                    // remainder, so the next minimum is 3000 us later.
                    nextPtsUs = bufferInfo.presentationTimeUs + (1000L *
                            (bufferInfo.size / bytesPerMs + (bufferInfo.size % bytesPerMs > 0 ? 1 : 0)));
                }

                // Every dequeued buffer goes back to the codec, whether written or not, so it can
                // be reused.
                codec.releaseOutputBuffer(encoderStatus, false);
            }
        }
    }

    /**
     * Shared by getMediaFormat and drainData, which both fill it from dequeueOutputBuffer.
     */
    MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    int sampleCount = 0;

    @Override
    public final void writeData(byte[] bufferData, int size, long presentationTimeUs, int bytesPerMS) {
        long beginTime = System.currentTimeMillis();
        // Only one write runs at a time, and none runs after release; a caller finding the state
        // busy or released returns at once and its data is dropped.
        if (!mState.compareAndSet(1, 2)) {
            return;
        }

        if (DebugFlags.verboseLog) {
            Logger.d("AudioWriter", "writeData size: %d, presentationTimeUs: %d, bytePreMS: %d", size,
                    presentationTimeUs, bytesPerMS);
        }

        int offset = 0;
        while (true) {
            if (!mIsRunning) {
                Logger.d("AudioWriter", "encoder stopped, out of while");
                break;
            }

            if (DebugFlags.verboseLog) {
                Logger.d("AudioWriter", "writeData");
            }
            Logger.d("AudioWriter", "offset: " + offset + ", size: " + size);
            if (offset >= size) {
                if (DebugFlags.verboseLog) {
                    Logger.d("AudioWriter", "offset > size");
                }
                break;
            }

            if (codec != null) {
                ByteBuffer[] inputBuffers = codec.getInputBuffers();
                // One input buffer per loop
                int inputBufIndex = codec.dequeueInputBuffer(10 * 1000);
                // -1 means no input buffer freed up within 10 ms, so the loop sleeps 16 ms and
                // retries unless it has been stopped.
                if (-1 == inputBufIndex) {
                    try {
                        Logger.d("AudioWriter", "no input buffer cache available at this moment");
                        Thread.sleep(16);
                    } catch (InterruptedException e) {
                        Logger.e("AudioWriter", "wait more data, but interrupted");
                    }

                    // try again to get an input buffer
                    continue;
                } else {
                    int minSize = Math.min(size - offset, inputBuffers[inputBufIndex].capacity());
                    // align minSize with bytes per ms, unless less than one ms is left
                    int alignedSize = minSize / bytesPerMS * bytesPerMS;
                    if (alignedSize != 0) {
                        minSize = alignedSize;
                    }
                    inputBuffers[inputBufIndex].position(0);
                    inputBuffers[inputBufIndex].put(bufferData, offset, minSize);

                    if (codec != null) {
                        // Each chunk's time is the call's start time plus the whole ms already
                        // queued. For the 120-byte chunk above, 880 / 176 = 5 ms, so its time is
                        // 5000 us later.
                        codec.queueInputBuffer(inputBufIndex, 0, minSize,
                                presentationTimeUs + (offset / bytesPerMS * 1000), 0);
                    }
                    if (DebugFlags.verboseLog) {
                        Logger.d("AudioWriter", "write data, size: %d time: %d", minSize, presentationTimeUs +
                                (offset / bytesPerMS * 1000));
                    }
                    offset += minSize;
                }
            } else {
                if (DebugFlags.verboseLog) {
                    Logger.d("AudioWriter", "Encoder is null, end looper");
                }
                break;
            }
        }
        // Returns to idle unless release set the state to released in the meantime.
        if (!mState.compareAndSet(2, 1)) {
            // release was called while writing, so release here
            releaseEncoder();
        }
        Logger.d("AudioWriter", "one audio frame cost time: " + (System.currentTimeMillis() - beginTime));
    }

    @Override
    public final void destroy() {
        Logger.i("AudioWriter", "destroy");
        mIsRunning = false;
    }
}
