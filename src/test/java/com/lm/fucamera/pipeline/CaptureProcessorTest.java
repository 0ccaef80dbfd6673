/*
 * Checks the capture steps of the processing chain against a real DisplayRender: CaptureProcessor
 * for preview frames and HdCaptureProcessor for a high-resolution bitmap. Each test gives a
 * processor a fake frame session and records what reaches the capture listener, along with the
 * view width the render target reports at that moment. That width shows whether the frame was
 * handed over during or after rendering. Render mode changes from the stub GL view go into a
 * queue, so the HD blend's switch to continuous rendering and back can be seen. The render target
 * is sized to 1080x1920 and draws one frame in setUp, before any processor runs.
 */
package com.lm.fucamera.pipeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.RectF;

import com.lm.camerabase.common.BitmapInfo;
import com.lm.camerabase.common.FrameSpec;
import com.lm.camerabase.config.AppContext;
import com.lm.camerabase.detect.DetectResult;
import com.lm.camerabase.render.BitmapSource;
import com.lm.camerabase.render.Frame;
import com.lm.camerabase.utils.AspectRatioUtils;
import com.lm.camerabase.view.OnSwapListener;
import com.lm.fucamera.capture.CaptureAction;
import com.lm.fucamera.capture.CaptureOptions;
import com.lm.fucamera.display.DisplayRender;
import com.lm.fucamera.display.FaceFrame;
import com.lm.fucamera.display.IImageProvider;
import com.lm.fucamera.display.Renderer;
import com.lm.fucamera.render.TransformFrameRender;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CaptureProcessorTest {
    /**
     * Every frame that reaches the capture listener, in order; its size shows whether a second
     * pass captured again.
     */
    private final List<FaceFrame> captured = new ArrayList<>();
    /** The view's width when each capture reached the listener. */
    private final List<Integer> viewWidths = new ArrayList<>();
    private DisplayRender target;
    /**
     * Filled by setMode from the processor's work, so tests poll it with a timeout.
     */
    private final BlockingQueue<Integer> modes = new LinkedBlockingQueue<>();

    /** The GL view: runs queued GL work at once. */
    private final Renderer glView = new Renderer() {
        @Override public void setMode(int mode) { modes.add(mode); }
        @Override public void setOnSwapListener(OnSwapListener onSwapListener) { }
        @Override public void queueEvent(Runnable r) { r.run(); }
        @Override public void requestRender() { }
    };

    /** The camera's current frame, 720x1280 in the given format, on texture 5. */
    private static IImageProvider.FrameSession session(int format) {
        return session(new Frame.FrameSnapshot() {
            @Override public Frame.FrameSnapshot copyFrom(Frame frame) { return this; }
            @Override public RectF getCropRect() { return new RectF(0, 0, 1, 1); }
            @Override public int getFormat() { return format; }
            @Override public int getHeight() { return 1280; }
            // A fresh, zeroed buffer of 720*1280*4 = 3686400 bytes, four bytes per pixel, on each
            // call.
            @Override public ByteBuffer getPixels() { return ByteBuffer.allocate(720 * 1280 * 4); }
            @Override public int getWidth() { return 720; }
        });
    }

    /**
     * Wraps a snapshot in a session on texture 5 that is always valid and whose release does
     * nothing.
     */
    private static IImageProvider.FrameSession session(Frame.FrameSnapshot snapshot) {
        return new IImageProvider.FrameSession() {
            @Override public void onFrameStart() { }
            @Override public int getFrameIndex() { return 5; }
            @Override public Frame.FrameSnapshot getFrameInfo() { return snapshot; }
            @Override public DetectResult getDetectResult() { return new DetectResult(); }
            @Override public boolean valid() { return true; }
            @Override public void release() { }
        };
    }

    private CaptureProcessor processor(int flags) {
        // The listener writes down the render target's width at the moment of hand-over, showing
        // whether the frame came while rendering at the camera's size or afterwards.
        return new CaptureProcessor(target, new CaptureAction(flags, null, (frame, result) -> {
            captured.add(frame);
            viewWidths.add(target.getStats().width);
        }),
                new CaptureOptions(), glView);
    }

    @Before
    public void setUp() {
        AppContext.mContext = RuntimeEnvironment.getApplication();
        target = new DisplayRender();
        // The view's own size, 1080x1920, which differs from the 720x1280 frames so each stage's
        // size can be told apart.
        target.onSizeChanged(1080, 1920);
        // as the camera view sets it up; the scene is taken at the first frame drawn
        target.setFrameRender(new TransformFrameRender());
        target.init();
        target.processFrame(0, 0, new DetectResult());
    }

    @Test
    public void capturesThePreviewFrameAtTheCameraSizeAndReadsItOnDemand() {
        CaptureProcessor capture = processor(0);
        // The texture is kept so the second pass can be checked to return the same one.
        int texture = capture.process(session(ImageFormat.NV21));

        assertEquals(1, captured.size());
        FaceFrame frame = captured.get(0);
        assertEquals(720, frame.getWidth());
        assertEquals(1280, frame.getHeight());
        // handed over while rendering at the camera's size; the pixels are read when asked for
        assertEquals(720, (int) viewWidths.get(0));
        Bitmap bitmap = frame.getBitmap();
        assertEquals(720, bitmap.getWidth());
        assertEquals(1280, bitmap.getHeight());
        // the view goes back to its own size after rendering at the camera's
        AspectRatioUtils.Size view = target.getStats();
        assertEquals(1080, view.width);
        assertEquals(1920, view.height);
        // a second pass reuses the capture
        assertEquals(texture, capture.process(session(ImageFormat.NV21)));
        // Still one frame: the second pass gave the listener nothing new.
        assertEquals(1, captured.size());
    }

    @Test
    public void flag16HandsOverTheFrameOnlyOnceRenderingIsDone() {
        // With flag 16 the processor waits until rendering is done before handing over.
        processor(16).process(session(ImageFormat.NV21));

        // Width 1080 is the view's own size, so the listener ran after the target returned from
        // the camera's 720-wide size.
        assertEquals(1080, (int) viewWidths.get(0));
        // The bitmap is still the camera's 1280 in height, so the later hand-over does not change
        // the capture.
        assertEquals(1280, captured.get(0).getBitmap().getHeight());
    }

    @Test
    public void framesThatAreNotCameraFramesPassToTheNextStep() {
        // A JPEG frame is not captured: process returns -1, which the test reads as passing the
        // frame on to the next step.
        assertEquals(-1, processor(0).process(session(ImageFormat.JPEG)));
        assertTrue(captured.isEmpty());
    }

    @Test
    public void anHdPictureIsHandedOverThenBlendedInOverTwentyOneFrames() throws Exception {
        BitmapSource picture = new BitmapSource();
        picture.setFormat(18);
        BitmapSource.BitmapFrameConfig config = new BitmapSource.BitmapFrameConfig();
        // The picture fills the full 1080x1920 region of a 1080x1920 bitmap; the 270x480
        // outputSize is smaller, yet the assert below expects the full size.
        config.region.set(0, 0, 1080, 1920);
        config.bitmapInfo = new BitmapInfo(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888));
        config.outputSize = new FrameSpec.Dimension(270, 480);
        picture.update(config);
        IImageProvider.FrameSession hdFrame = session(new BitmapSource.BitmapSnapshot().copyFrom(picture));
        CountDownLatch ended = new CountDownLatch(1);
        CaptureAction action = new CaptureAction(0, null, (frame, result) -> captured.add(frame));
        // Runs when the blend ends; the latch shows that moment from this thread.
        action.actions.add(ended::countDown);
        HdCaptureProcessor hd = new HdCaptureProcessor(target, action, new CaptureOptions(), glView);

        // The first pass gives the listener the full-size picture at once, before any blending.
        int texture = hd.process(hdFrame);
        assertEquals(1080, captured.get(0).getWidth());
        assertEquals(1920, captured.get(0).getHeight());
        // the blend starts: continuous rendering on
        assertEquals(1, (int) modes.poll(5, TimeUnit.SECONDS));
        for (int i = 0; i <= 20; i++) {
            // Each of these 21 passes returns the same texture while the blend goes on, and the
            // end action must not have run yet.
            assertEquals(texture, hd.process(hdFrame));
        }
        assertEquals(1, ended.getCount());
        // One pass after those 21 ends the blend: the end action runs and continuous rendering is
        // turned off again (mode 0).
        hd.process(hdFrame);
        assertTrue(ended.await(5, TimeUnit.SECONDS));
        assertEquals(0, (int) modes.poll(5, TimeUnit.SECONDS));
        // The blend passes do not add captures: the picture was given over only once, at the
        // start.
        assertEquals(1, captured.size());
        // Destroys the HD processor once the test is finished with it.
        hd.destroy();
    }
}
