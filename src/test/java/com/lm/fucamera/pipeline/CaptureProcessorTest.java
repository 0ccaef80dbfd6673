package com.lm.fucamera.pipeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.RectF;

import com.lm.camerabase.config.AppContext2;
import com.lm.camerabase.detect.DetectResult;
import com.lm.camerabase.render.Frame;
import com.lm.camerabase.utils.AspectRatioUtils;
import com.lm.camerabase.view.OnSwapListener;
import com.lm.fucamera.capture.CaptureAction;
import com.lm.fucamera.capture.CaptureOptions;
import com.lm.fucamera.display.DisplayRender;
import com.lm.fucamera.display.FaceFrame;
import com.lm.fucamera.display.IImageProvider;
import com.lm.fucamera.display.Renderer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CaptureProcessorTest {
    private final List<FaceFrame> captured = new ArrayList<>();
    /** The view's width when each capture reached the listener. */
    private final List<Integer> viewWidths = new ArrayList<>();
    private DisplayRender target;

    /** The GL view: runs queued GL work at once. */
    private final Renderer glView = new Renderer() {
        @Override public void setMode(int mode) { }
        @Override public void setOnSwapListener(OnSwapListener onSwapListener) { }
        @Override public void queueEvent(Runnable r) { r.run(); }
        @Override public void requestRender() { }
    };

    /** The camera's current frame, 720x1280 in the given format, on texture 5. */
    private static IImageProvider.FrameSession session(int format) {
        Frame.FrameSnapshot snapshot = new Frame.FrameSnapshot() {
            @Override public Frame.FrameSnapshot copyFrom(Frame frame) { return this; }
            @Override public RectF getCropRect() { return new RectF(0, 0, 1, 1); }
            @Override public int getFormat() { return format; }
            @Override public int getHeight() { return 1280; }
            @Override public ByteBuffer getPixels() { return ByteBuffer.allocate(720 * 1280 * 4); }
            @Override public int getWidth() { return 720; }
        };
        return new IImageProvider.FrameSession() {
            @Override public void onFrameStart() { }
            @Override public int getFrameIndex() { return 5; }
            @Override public Frame.FrameSnapshot getFrameInfo() { return snapshot; }
            @Override public DetectResult getFrameConfig() { return new DetectResult(); }
            @Override public boolean valid() { return true; }
        };
    }

    private CaptureProcessor processor(int flags) {
        return new CaptureProcessor(target, new CaptureAction(flags, null, (frame, result) -> {
            captured.add(frame);
            viewWidths.add(target.getStats().width);
        }),
                new CaptureOptions(), glView);
    }

    @Before
    public void setUp() {
        AppContext2.mContext = RuntimeEnvironment.getApplication();
        target = new DisplayRender();
        target.onSizeChanged(1080, 1920);
    }

    @Test
    public void capturesThePreviewFrameAtTheCameraSizeAndReadsItOnDemand() {
        CaptureProcessor capture = processor(0);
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
        assertEquals(1, captured.size());
    }

    @Test
    public void flag16HandsOverTheFrameOnlyOnceRenderingIsDone() {
        processor(16).process(session(ImageFormat.NV21));

        assertEquals(1080, (int) viewWidths.get(0));
        assertEquals(1280, captured.get(0).getBitmap().getHeight());
    }

    @Test
    public void framesThatAreNotCameraFramesPassToTheNextStep() {
        assertEquals(-1, processor(0).process(session(ImageFormat.JPEG)));
        assertTrue(captured.isEmpty());
    }
}
