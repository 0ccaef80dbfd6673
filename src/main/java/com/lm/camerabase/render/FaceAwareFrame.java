/*
 * Lets a frame hand out its detection result, pixel data with size, and a status.
 */
package com.lm.camerabase.render;

import com.lm.camerabase.detect.DetectResult;
import com.lm.camerabase.utils.AspectRatioUtils.Size;

import java.nio.ByteBuffer;

public interface FaceAwareFrame {
    DetectResult getFaceResult();

    ByteBuffer readFrame(Size outSize);

    int getStatus();
}
