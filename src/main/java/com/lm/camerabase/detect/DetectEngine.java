/*
 * Declares the detection engine contract. An engine is configured with setParams and
 * setMaxFaceCount and registers named FinishCallbacks. It takes frames either from a
 * DataCirculator via pushData or directly via detectFrame with a rotation. Results are written
 * into a DetectResult through fillResult with rotation and mirror arguments, and release is called
 * when done. ResultCallback is declared for delivering a DetectResult.
 */
package com.lm.camerabase.detect;

import com.lm.camerabase.common.DataCirculator;
import com.lm.camerabase.common.FrameSpec;
import com.lm.camerabase.common.Rotation;
import com.lm.camerabase.frame.FrameInput;
import com.lm.camerabase.render.FaceAwareFrame;

/**
 * @description 检测部分的抽象接口
 */
public interface DetectEngine {

    void setParams(FaceOptions params);

    void addCallback(String name, FinishCallback callback);

    boolean pushData(DataCirculator<? extends FaceAwareFrame> dataChainFrame);

    boolean detectFrame(FrameInput frameInputs, Rotation inputRotation);

    public interface FinishCallback {
        void onFinish();
    }

    public interface ResultCallback {
        void onResult(DetectResult result);
    }

    public void release();

    FrameSpec.Dimension getOutputSize();

    int fillResult(DetectResult result, int rotation, int mirror);

    void setMaxFaceCount(int maxFaceCount);
}
