/*
 * Checks the path a capture takes from PreviewController to the renderer. A PreviewController
 * built on a GLSurfaceRender takes its camera from the renderer's BaseImageProvider. A queued
 * CaptureAction does nothing until the work the render target sent to the GL thread has run. The
 * next drawn frame is then captured once at the camera frame's own size. Here the GL thread is a
 * plain list: queued Runnables pile up there until the test runs them, so the test sets when GL
 * work happens.
 */
package com.lm.fucamera.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.graphics.ImageFormat;
import android.graphics.RectF;

import com.lm.camerabase.config.AppContext;
import com.lm.camerabase.config.ToggleState;
import com.lm.camerabase.detect.DetectResult;
import com.lm.camerabase.render.Frame;
import com.lm.camerabase.view.OnSwapListener;
import com.lm.fucamera.capture.CaptureAction;
import com.lm.fucamera.display.BaseImageProvider;
import com.lm.fucamera.display.DisplayRender;
import com.lm.fucamera.display.FaceFrame;
import com.lm.fucamera.display.GLSurfaceRender;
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

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PreviewControllerTest {
    private final List<FaceFrame> captured = new ArrayList<>();
    /**
     * Holds GL work until the test runs it by hand, in queue order.
     */
    private final List<Runnable> glQueue = new ArrayList<>();

    /** The camera's current preview frame: 720x1280 NV21 on texture 5. */
    private final IImageProvider.FrameSession frame = new IImageProvider.FrameSession() {
        // A 720x1280 snapshot, smaller than the 1080x1920 surface, so the captured size shows that
        // the frame and not the view was captured.
        private final Frame.FrameSnapshot snapshot = new Frame.FrameSnapshot() {
            @Override public Frame.FrameSnapshot copyFrom(Frame frame) { return this; }
            @Override public RectF getCropRect() { return new RectF(0, 0, 1, 1); }
            @Override public int getFormat() { return ImageFormat.NV21; }
            @Override public int getHeight() { return 1280; }
            @Override public ByteBuffer getPixels() { return ByteBuffer.allocate(720 * 1280 * 4); }
            @Override public int getWidth() { return 720; }
        };
        @Override public void onFrameStart() { }
        @Override public int getFrameIndex() { return 5; }
        @Override public Frame.FrameSnapshot getFrameInfo() { return snapshot; }
        @Override public DetectResult getDetectResult() { return new DetectResult(); }
        @Override public boolean valid() { return true; }
        @Override public void release() { }
    };

    private GLSurfaceRender renderer;

    @Before
    public void setUp() {
        AppContext.mContext = RuntimeEnvironment.getApplication();
        // the camera-backed provider; only where its frames come from is the test's own
        BaseImageProvider provider = new BaseImageProvider() {
            @Override public void init() { }
            @Override public void start() { }
            @Override public void release() { }
            @Override public void resume() { }
            @Override public void onPreDraw() { }
            @Override public FrameSession getFrameSession() { return frame; }
        };
        DisplayRender target = new DisplayRender();
        target.setFrameRender(new TransformFrameRender());
        // the GL view: queued work runs when the test lets the GL thread run
        target.attachSurface(new Renderer() {
            @Override public void setMode(int mode) { }
            @Override public void setOnSwapListener(OnSwapListener listener) { }
            @Override public void queueEvent(Runnable r) { glQueue.add(r); }
            @Override public void requestRender() { }
        });
        // The stub provider, the render target and a new ToggleState make up the renderer; the
        // surface calls below come first, as a GL view would make them.
        renderer = new GLSurfaceRender(provider, target, new ToggleState());
        renderer.onSurfaceCreated(null, null);
        // The surface is 1080x1920, unlike the 720x1280 frames.
        renderer.onSurfaceChanged(null, 1080, 1920);
    }

    @Test
    public void aCaptureTakesTheNextPreviewFrameOnTheGlThread() {
        PreviewController controller = new PreviewController(renderer);
        // The controller takes the camera from the renderer's provider, not a copy.
        assertSame(((BaseImageProvider) renderer.imageProvider).getCameraInstance(), controller.camera);

        controller.queueAction(new CaptureAction(0, null, (frame, result) -> captured.add(frame)));
        // nothing happens off the GL thread
        assertEquals(0, captured.size());
        // Acts as the GL thread: the capture setup that queueAction sent to the target runs only
        // here.
        for (Runnable r : glQueue) {
            r.run();
        }
        // The capture happens on this draw, from the provider's current frame session.
        renderer.onDrawFrame(null);

        assertEquals(1, captured.size());
        // The capture has the camera frame's 720x1280 size, not the 1080x1920 surface.
        assertEquals(720, captured.get(0).getWidth());
        assertEquals(1280, captured.get(0).getHeight());
        // the capture is done with; later frames are not captured again
        renderer.onDrawFrame(null);
        assertEquals(1, captured.size());
    }
}
