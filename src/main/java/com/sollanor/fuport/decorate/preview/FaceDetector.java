package com.sollanor.fuport.decorate.preview;

import com.lm.camerabase.config.AppEnv;
import com.lm.camerabase.model.DetectParams;
import com.lm.camerabase.model.FaceDetectResult;
import com.lm.cvlib.CvlibManager;
import com.lm.cvlib.common.TTDetectResult;
import com.lm.fucv.FuCvUtils;

import java.nio.ByteBuffer;

/**
 * Runs face detection on a single cached frame and caches the raw result until detectResult is
 * cleared.
 */
public final class FaceDetector {
    CvlibManager engine;
    FrameSource.Frame input;
    TTDetectResult detectResult;
    int mMaxFaceCount = 10;
    DetectParams detectParams = new DetectParams();
    public final boolean isReady() {
        return this.engine != null;
    }

    public final void create() {
        this.engine = new CvlibManager.Builder().context(AppEnv.mContext).detectFace().detectImage().create();
    }

    /**
     * Builds the engine lazily, so the first call may pay the creation cost on the calling thread.
     */
    public final FaceDetectResult detect(int outputWidth, int outputHeight) {
        FrameSource.Frame frame;
        if (!isReady()) {
            create();
        }
        this.input.data.position(0);
        // detect on a copy so the cached input stays untouched
        frame = new FrameSource.Frame();
        frame.data = ByteBuffer.allocate(this.input.data.capacity());
        // Copies the whole backing array, so input.data must be a heap buffer with an accessible
        // array.
        System.arraycopy(this.input.data.array(), 0, frame.data.array(), 0, frame.data.capacity());
        frame.width = this.input.width;
        frame.height = this.input.height;
        frame.data.position(0);
        // The engine runs only when no cached result exists; callers clear detectResult to force a
        // new detection.
        if (this.detectResult == null) {
            TTDetectResult detected = this.engine.doDetect(frame.data, 0, 0, frame.width, frame.height);
            if (detected == null) {
                // A failed detection leaves detectResult null so the next call retries.
                return null;
            }
            this.detectResult = detected;
        }
        frame.data.position(0);
        FaceDetectResult output = new FaceDetectResult();
        // Output size may differ from the detect size; fillResult receives both to map results
        // between them.
        output.width = outputWidth;
        output.height = outputHeight;
        output.detectWidth = frame.width;
        output.detectHeight = frame.height;
        FuCvUtils.fillResult(output, this.detectResult, this.detectParams);
        return output;
    }
}
