package com.lemon.faceu.openglfilter.movie;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;

import com.lemon.faceu.openglfilter.core.GlCubeData;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.media.data.FrameInfo;
import com.lemon.media.decoder.AudioNativeDecoder;
import com.lm.components.thread.task.TaskRunner;
import com.lm.components.thread.thread.TaskType;
import com.lm.components.utils.FileUtils;

import java.io.File;
import java.io.IOException;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public final class AudioFileExtractor {
    String filePath;
    Context mContext;
    /**
     * Read when decoding starts; if it is null, the first writeData throws and run ends as on any
     * failure.
     */
    IAudioDataSink audioPipe;

    public AudioFileExtractor(Context context, String assetName) throws IOException {
        this.mContext = context;
        this.filePath = assetName;
    }

    public final static class AudioPlayback implements Runnable {
        private long mStartTime;
        private AudioFileExtractor extractor;
        private String mName;
        private final Object stateLock = new Object();
        private boolean looping;
        private PlaybackListener listener;
        /**
         * Stays -1 until the decoder is created; the finally block checks this value.
         */
        private long decoderHandle = -1;
        public FrameInfo frameInfo;
        /**
         * Checked once per decoded frame, so decoding stops on the next iteration after it is set.
         */
        volatile boolean mCanceled = false;
        private final int frameSize;
        private byte[] frameBuffer;
        private long lastPts = -1;

        public AudioPlayback(String taskName, AudioFileExtractor extractor, PlaybackListener listener) {
            this.extractor = extractor;
            this.mName = taskName;
            this.listener = listener;
            this.frameSize = 176;
            this.frameBuffer = new byte[frameSize * 2];
        }

        /**
         * looping is written under stateLock and read under it in run on the IO thread; a fresh
         * FrameInfo is created for each start.
         */
        public final void startExtract(boolean looping, long startTimeMs) {
            this.mStartTime = startTimeMs;
            synchronized (stateLock) {
                this.looping = looping;
            }
            this.frameInfo = new FrameInfo();

            TaskRunner.execute(this, "PlayTask", TaskType.IO);
        }

        private void decodeLoop(boolean isLooping, long startTimeMs) {
            IAudioDataSink audioPipe = extractor.audioPipe;
            // Milliseconds become microseconds, so 2500 ms seeks to 2,500,000 µs.
            AudioNativeDecoder.seekAudioToPositionUs(this.decoderHandle, startTimeMs * 1000);

            while (true) {
                if (GlCubeData.DEBUG) {
                    Logger.d("Movie.AudioFileExtractor", "loop");
                }

                if (this.mCanceled) {
                    Logger.d("Movie.AudioFileExtractor", "Stop requested");
                    break;
                }

                // 0 means a frame is ready, 1 means end of stream, and any other value aborts
                // decoding with an exception.
                int error = AudioNativeDecoder.getLogicError(AudioNativeDecoder.getNextAudioFrame(this.decoderHandle, this.frameInfo));
                if (error == 1) {
                    // At end of stream, a non-looping run stops; a looping run seeks back to the
                    // start and reads again on the next pass.
                    if (!isLooping) {
                        break;
                    }

                    AudioNativeDecoder.seekAudioToPositionUs(this.decoderHandle, startTimeMs * 1000);
                }

                switch (error) {
                    case 0:
                        // Passes 0 as the last argument where AudioFetcher passes its frame size.
                        audioPipe.writeData(this.frameInfo.data, (int) this.frameInfo.len, this.frameInfo.pts, 0);
                        break;
                    case 1:
                        break;
                    default:
                        throw new RuntimeException("decode audio fail " + error);
                }
            }
        }

        @Override
        public final void run() {
            String filePath = this.extractor.filePath;
            Context context = this.extractor.mContext;

            try {
                if (filePath.startsWith("assets://")) {
                    String assetFileDir = context.getFilesDir().getAbsolutePath() + "/localAudio/";
                    String assetFileName = filePath.substring("assets://".length());
                    String dstFilePath = assetFileDir + assetFileName;
                    File file = new File(dstFilePath);
                    if (!file.exists()) {
                        file.getParentFile().mkdirs();
                        boolean success = FileUtils.copyFileFromAssets(context, assetFileName, assetFileDir + assetFileName);
                        if (!success) {
                            FileUtils.safeDeleteFile(file);
                            throw new IOException("cannot copy asset file(" + filePath + ")");
                        }
                    }

                    filePath = dstFilePath;
                }

                // The decoder is created for 44100 Hz output.
                this.decoderHandle = AudioNativeDecoder.createAudioDecoder(filePath, 44100);
                boolean isLooping;
                synchronized (this.stateLock) {
                    isLooping = this.looping;
                }

                this.decodeLoop(isLooping, this.mStartTime);
            } catch (Exception e) {
                // failures are only reported through the listener below
                return;
            } finally {
                // The decoder is released only if it was created. The listener is called on every
                // exit, including after an exception.
                if (decoderHandle != -1) {
                    AudioNativeDecoder.releaseAudioDecoder(this.decoderHandle);
                    this.listener.onFinished(mCanceled);
                } else {
                    this.listener.onFinished(mCanceled);
                }
            }

        }
    }

    public interface PlaybackListener {
        void onFinished(boolean isStop);
    }
}
