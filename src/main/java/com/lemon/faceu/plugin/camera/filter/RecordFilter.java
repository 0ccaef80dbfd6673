/*
 * Adapts an IVideoRecorder to the core's RecordControl. Start and stop pass straight through, and
 * each frame's texture id and timestamp go to onFrameAvailable, whose semaphore is returned to the
 * core unchanged.
 */
package com.lemon.faceu.plugin.camera.filter;

import com.lemon.faceu.openglfilter.movie.IVideoRecorder;
import com.lm.fucamera.record.RecordControl;

import java.util.concurrent.Semaphore;

/**
 * Feeds the camera core's preview frames to a video recorder: the core's record step hands each
 * frame's texture and time here while recording.
 */
public final class RecordFilter implements RecordControl {
    private final IVideoRecorder recorder;

    public RecordFilter(IVideoRecorder recorder) {
        this.recorder = recorder;
    }

    @Override
    public void startRecord() {
        recorder.startRecord();
    }

    @Override
    public void stopRecord() {
        recorder.stopRecord();
    }

    @Override
    public Semaphore acquireSemaphore(int textureId, long timestampNs) {
        // The third argument is always false here.
        return recorder.onFrameAvailable(textureId, timestampNs, false);
    }
}
