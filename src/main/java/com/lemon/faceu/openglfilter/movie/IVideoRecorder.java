/*
 * Contract for a video recorder: start and stop it, feed each rendered texture with a nanosecond
 * timestamp and flip flag, set a filter as output sink, and read the output file.
 */
package com.lemon.faceu.openglfilter.movie;

import com.lemon.faceu.openglfilter.gpuimage.config.GPUImageFilter;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.concurrent.Semaphore;

public interface IVideoRecorder {

    @Retention(RetentionPolicy.SOURCE)
    @interface RecorderType {
    }

    void startRecord();

    void stopRecord();

    Semaphore onFrameAvailable(int textureId, long timestampNs, boolean flip);

    void setOutputSink(GPUImageFilter gpuImageFilter);

    File getOutputFile();
}
