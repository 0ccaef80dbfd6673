/*
 * Records a movie by reading rendered GL textures back through an image reader and feeding those
 * frames, plus audio from an AudioDataHandler, into an FFmpegEncoder. startRecord attaches this
 * object as the audio sink. The first onFrameAvailable call creates the reader on the GL thread,
 * and each read-back frame arrives in onVideoData. Audio is accepted only after the first video
 * frame sets the base timestamp. stopRecord shuts the reader, detaches audio and stops the
 * encoder, which still finishes its queued frames.
 */
package com.sollanor.fuport.core.recorder;

import android.annotation.TargetApi;
import android.opengl.EGL14;
import android.os.Build;

import androidx.annotation.NonNull;

import com.sollanor.fuport.common.appstate.FuCore;
import com.sollanor.fuport.common.filter.AudioMixConfig;
import com.sollanor.fuport.common.utlis.AppConfig;
import com.lemon.faceu.openglfilter.gpuimage.config.GPUImageFilter;
import com.lemon.faceu.openglfilter.movie.AudioDataHandler;
import com.lemon.faceu.openglfilter.movie.EmptyAudioSink;
import com.lemon.faceu.openglfilter.movie.IVideoRecorder;
import com.lemon.faceu.openglfilter.reader.FilterImageReader;
import com.lemon.faceu.openglfilter.reader.ImageReader;
import com.lemon.faceu.openglfilter.reader.SyncEGLImageReader;
import com.lemon.faceu.sdk.utils.DeviceUtils;
import com.lemon.faceu.sdk.utils.Logger;
import com.lm.camerabase.common.Rotation;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.Semaphore;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public final class FFmpegMovieRecorder extends EmptyAudioSink implements ImageReader.FrameCallback, IVideoRecorder {
    private final AudioDataHandler sourceManager;
    private File outputFile;
    private int width;
    private int height;

    /**
     * -1 means no video frame has arrived yet; writeData drops all audio until onVideoData sets
     * it.
     */
    private long baseTimestamp = -1;
    private int filterType;
    private final boolean disableHardware;
    private FFmpegEncoder encoder;
    private ImageReader filter;

    public FFmpegMovieRecorder(File outputFile, Rotation rotation, int previewWidth, int previewHeight, int width, int height, int filter, boolean disableHardware, @NonNull AudioDataHandler sourceManager) throws IOException {
        Logger.d("FFmpegMovieRecorder", "output file :%s", outputFile);
        int outWidth, outHeight, croppedWidth, croppedHeight;
        this.outputFile = outputFile;
        filterType = filter;
        // A 90 or 270 rotation swaps the preview sides, so the aspect comparison uses the upright
        // size.
        if (rotation == Rotation.ROTATION_90 || rotation == Rotation.ROTATION_270) {
            outWidth = previewHeight;
            outHeight = previewWidth;
        } else {
            outWidth = previewWidth;
            outHeight = previewHeight;
        }
        // Crop the preview to the output aspect ratio
        float fs = (float) height * 1.0F / width;
        float fs1 = (float) outHeight * 1.0F / outWidth;
        // The relatively longer side is cut. Example: output 720x1280 and upright preview
        // 1080x1440 give fs 1.78 > fs1 1.33, so croppedHeight is 1440 and croppedWidth is
        // 1440*720/1280 = 810, aligned down to 800.
        if (fs > fs1) {
            croppedHeight = outHeight;
            croppedWidth = (int) (outHeight * width * 1.0F / (float) height);
        } else {
            croppedWidth = outWidth;
            croppedHeight = (int) (outWidth * height * 1.0F / (float) width);
        }
        // Align both dimensions down to a multiple of 16
        croppedHeight = croppedHeight & ~0x1;
        croppedHeight = croppedHeight & ~0xf;
        croppedWidth = croppedWidth & ~0x1;
        croppedWidth = croppedWidth & ~0xf;
        this.width = width;
        this.height = height;
        this.disableHardware = disableHardware;
        this.sourceManager = sourceManager;

        // The encoder scales from the recorder's width x height to the cropped, aligned size.
        encoder = new FFmpegEncoder(outputFile.getAbsolutePath(), 30, width, height, croppedWidth, croppedHeight);
    }

    @Override
    public void writeData(byte[] data, int size, long timeUs, int flag) {
        // Drops any audio older than the first video frame, and all audio before one has arrived.
        if (timeUs < baseTimestamp || -1L == baseTimestamp) {
            return;
        }
        encoder.writeAudio(data, size);
    }

    @Override
    public File getOutputFile() {
        return outputFile;
    }

    @Override
    public void setOutputSink(GPUImageFilter outputSink) {
    }

    @Override
    public void startRecord() {
        baseTimestamp = -1;
        sourceManager.attach(this);
    }

    @Override
    public void stopRecord() {
        Logger.d("FFmpegMovieRecorder", "stopRecorder");
        // The reader is shut and audio detached before encoder.stop, whose task still encodes
        // frames already queued.
        if (filter != null) {
            filter.clearPending();
            filter.stopRecording();
            filter = null;
        }
        sourceManager.detach(this);
        encoder.stop();
    }

    @Override
    public Semaphore onFrameAvailable(int textureId, long timestamp, boolean required) {
        // Created lazily on the first frame because startRecording takes the EGL context current
        // on the calling GL thread.
        if (filter == null) {
            if (DeviceUtils.isFilterReaderSupported(FuCore.mContext)) {
                // A plain GPUImageFilter is used when watermarks are off or disableHardware is
                // set; otherwise AudioMixConfig gets the selected watermark id and the filter
                // type.
                if (!AppConfig.isWatermarkEnabled() || disableHardware) {
                    filter = new FilterImageReader(new GPUImageFilter());
                } else {
                    filter = new FilterImageReader(new AudioMixConfig(AppConfig.selectedWatermarkId, filterType));
                }
            } else {
                filter = new SyncEGLImageReader();
            }

            filter.startRecording(EGL14.eglGetCurrentContext(), width, height);
            filter.setFrameCallback(this);
        }

        // Passes true for required whatever the caller asked, and returns the reader's semaphore.
        return filter.onFrameAvailable(textureId, timestamp, true);
    }

    @Override
    public void onVideoData(long ts, ByteBuffer data, int h, int w) {
        data.position(0);

        if (-1L == baseTimestamp) {
            // Only the first frame sets the base; ts/1000 is the scale writeData's timeUs is
            // compared with, while the encoder receives ts/1,000,000.
            baseTimestamp = ts / 1000;
        }
        encoder.encodeVideo(data, w, h, ts / 1000000);
    }
}
