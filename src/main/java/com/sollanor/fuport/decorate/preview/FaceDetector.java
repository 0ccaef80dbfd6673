/*
 * Runs face detection on a downscaled RGBA frame that the owner must store in input before calling
 * detect, then converts the raw result into a DetectResult for a requested output size. The
 * detection engine is created lazily on first use. The raw result is cached in detectResult, so
 * calls for several output sizes on the same input detect only once. The owner clears detectResult
 * whenever the input or the options change, and sets detectParams and mMaxFaceCount from outside.
 */
package com.sollanor.fuport.decorate.preview;

import com.lm.camerabase.config.AppContext;
import com.lm.camerabase.detect.DetectResult;
import com.lm.camerabase.detect.FaceOptions;
import com.lm.cvlib.CvlibManager;
import com.lm.cvlib.common.TTDetectResult;
import com.lm.faceutil.DetectResultConverter;

import java.nio.ByteBuffer;

public final class FaceDetector {
    CvlibManager engine;
    FrameSource.Frame input;
    TTDetectResult detectResult;
    int mMaxFaceCount = 10;
    FaceOptions detectParams = new FaceOptions();
    public final boolean isReady() {
        return this.engine != null;
    }

    public final void create() {
        this.engine = new CvlibManager.Builder().context(AppContext.mContext).detectFace().detectImage().create();
    }

    public final DetectResult detect(int outputWidth, int outputHeight) {
        FrameSource.Frame frame;
        if (!isReady()) {
            create();
        }
        this.input.data.position(0);
        // detect on a copy so the cached input stays untouched
        frame = new FrameSource.Frame();
        frame.data = ByteBuffer.allocate(this.input.data.capacity());
        // array() works only for heap buffers, and the copy assumes input.data's backing array is
        // at least as long as its capacity.
        System.arraycopy(this.input.data.array(), 0, frame.data.array(), 0, frame.data.capacity());
        frame.width = this.input.width;
        frame.height = this.input.height;
        frame.data.position(0);
        // A null result from the engine is not cached, so the next call retries detection on the
        // same input.
        if (this.detectResult == null) {
            TTDetectResult detected = this.engine.doDetect(frame.data, 0, 0, frame.width, frame.height);
            if (detected == null) {
                return null;
            }
            this.detectResult = detected;
        }
        frame.data.position(0);
        DetectResult output = new DetectResult();
        output.width = outputWidth;
        output.height = outputHeight;
        // rowStride and pixelStride receive the detector frame's width and height, and the
        // renderer later passes both to the effect engine.
        output.rowStride = frame.width;
        output.pixelStride = frame.height;
        DetectResultConverter.convertResult(output, this.detectResult, this.detectParams);
        return output;
    }
}
