/*
 * Checks that FaceDetector runs detection once on its input frame, keeps the result in
 * detectResult, and scales the found face to each size passed to detect. The shadowed detector's
 * face array is set before the first call and cleared before the second, so a face in the second
 * result can only come from the cache.
 */
package com.sollanor.fuport.decorate.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;

import com.lm.camerabase.config.AppContext;
import com.lm.camerabase.detect.DetectResult;
import com.lm.cvlib.jni.ShadowLMDetector;

import java.nio.ByteBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// Face detection of the picture being decorated: one detection of the scaled picture, mapped to
// each output size, until the cached result is dropped.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowLMDetector.class, instrumentedPackages = "com.lm.cvlib.jni")
public class FaceDetectorTest {

    @Test
    public void detectsOnceAndMapsTheFaceToEachOutputSize() {
        AppContext.mContext = RuntimeEnvironment.getApplication();
        ShadowLMDetector.face = new int[]{40, 60, 120, 160};
        FaceDetector detector = new FaceDetector();
        detector.input = new FrameSource.Frame();
        detector.input.width = 160;
        detector.input.height = 200;
        detector.input.data = ByteBuffer.allocate(160 * 200 * 4);

        // The 320x400 output is twice the 160x200 input, so a landmark's x is 80 here and 40 at
        // the input's own size.
        DetectResult view = detector.detect(320, 400);
        Object cached = detector.detectResult;
        ShadowLMDetector.face = null;
        DetectResult image = detector.detect(160, 200);

        // The second call reused the cached object instead of detecting again.
        assertSame(cached, detector.detectResult);
        assertEquals(1, view.faceCount);
        assertEquals(160, view.rowStride);
        assertEquals(200, view.pixelStride);
        assertEquals(80f, view.faces[0].landmarks[0].x, 0.01f);
        assertEquals(40f, image.faces[0].landmarks[0].x, 0.01f);

        detector.detectResult = null;
        // With the cache cleared and the shadow giving no face, detection runs again and finds
        // none.
        assertEquals(0, detector.detect(160, 200).faceCount);
    }
}
