/*
 * Robolectric test that runs FuCvDetector end to end against ShadowLMDetector. A DataCirculator
 * holds three wrapped PreviewFrames; one is taken for preview and put back. pushData then lets the
 * detector read that frame's half-size pixels, detect, scale the face box back to the 720x1280
 * frame and tell its listeners. The frame then goes to the circulator's onDetect and becomes
 * available for rendering. The listener's text and the onDetect frame share one blocking queue and
 * are polled with a timeout, in the order the detector produces them.
 */
package com.lm.faceutil;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.graphics.Rect;
import android.graphics.RectF;

import com.lm.camerabase.common.DataCirculator;
import com.lm.camerabase.config.AppContext;
import com.lm.camerabase.detect.DetectEngine;
import com.lm.camerabase.render.DelegatingFrame;
import com.lm.camerabase.render.FrameBase;
import com.lm.camerabase.utils.AspectRatioUtils;
import com.lm.cvlib.jni.ShadowLMDetector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * instrumentedPackages makes Robolectric instrument com.lm.cvlib.jni, so the shadow's methods
 * replace LMDetector's natives.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowLMDetector.class, instrumentedPackages = "com.lm.cvlib.jni")
public class FuCvDetectorTest {

    /** A 720x1280 camera frame that hands the detector its pixels at half size. */
    static final class PreviewFrame extends FrameBase {
        @Override public ByteBuffer readPixels(AspectRatioUtils.Size outSize) {
            // Half of 720x1280 on each side, RGBA at four bytes a pixel; the buffer stays all zero
            // because only its size reaches the shadow detector.
            outSize.width = 360;
            outSize.height = 640;
            return ByteBuffer.allocate(360 * 640 * 4);
        }
        @Override public int width() { return 720; }
        @Override public int height() { return 1280; }
        @Override public ByteBuffer getAbgrPixels() { return null; }
        @Override public RectF getCropRect() { return null; }
        @Override public int getTexture() { return 0; }
        @Override public void release() { }
        @Override public void update(FrameRegion frameRegion) { }
    }

    @Test
    public void facesFoundInAPreviewFrameReachTheListenersInFrameCoordinates() throws Exception {
        AppContext.mContext = RuntimeEnvironment.getApplication();
        ShadowLMDetector.face = new int[]{40, 60, 120, 160};
        BlockingQueue<Object> results = new LinkedBlockingQueue<>();
        FuCvDetector detector = FuCvDetector.InstanceHolder.instance;
        // awaitReady blocks until the detector is ready, and only then are the listener and the
        // data handed over.
        detector.awaitReady();
        // the detector keeps its listeners weakly
        DetectEngine.ResultCallback listener = result -> results.add(result.faceCount + " " + result.faces[0].faceRect.toShortString());
        detector.addListener(listener);

        DataCirculator<DelegatingFrame> circulator = new DataCirculator<>();
        circulator.listener = new DataCirculator.DataListener() {
            @Override public void onPreviewReady() { }
            @Override public void onDetect(Object data) { results.add(data); }
        };
        circulator.fillIdleQueue(Arrays.asList(new DelegatingFrame(new PreviewFrame()),
                new DelegatingFrame(new PreviewFrame()), new DelegatingFrame(new PreviewFrame())));
        DelegatingFrame frame = circulator.takeForPreview();
        // Taking a frame for preview and putting it back makes it the frame the detector receives,
        // as the assertSame below confirms.
        circulator.putBackPreview(frame);
        // The shadow box 40,60,120,160 in the 360x640 image comes back scaled by 720/360 = 2, as
        // 80,120,240,320.
        detector.pushData(circulator);

        // the detector got the half-size RGBA image; the face box comes back doubled
        assertEquals("1 " + new Rect(80, 120, 240, 320).toShortString(), results.poll(5, TimeUnit.SECONDS));
        assertArrayEquals(new int[]{360, 640, 0}, ShadowLMDetector.lastImage);
        // and the frame moves on to the renderer
        assertSame(frame, results.poll(5, TimeUnit.SECONDS));
        assertNotNull(circulator.takeForRender());
        // Removed so the singleton detector doesn't keep calling this test's listener.
        detector.removeListener(listener);
    }
}
