/*
 * Runs the whole camera path under Robolectric, the way the camera page does: a FuGLView on a
 * TextureView, the back or front camera opened through CameraViewHelper, then the
 * PreviewController and image provider started. The test pushes NV21 frames through the shadow
 * Camera, and each frame flows to face detection and then drawing. Both steps report into one
 * shared queue as strings ("faces N", "drawn") or as callback objects, and the tests wait on those
 * entries. Captures, tap focus, view resizing and switching cameras are then checked against the
 * sizes and states that come out. Every wait is bounded to about 20 seconds, so a stalled pipeline
 * shows up as an assertion failure and not a hang.
 */
package com.lm.fucamera.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import com.lemon.faceu.plugin.camera.focus.CameraFocusHelper;
import com.lemon.faceu.plugin.camera.view.CameraViewHelper;
import com.lm.camerabase.config.AppContext;
import com.lm.camerabase.detect.DetectEngine;
import com.lm.camerabase.env.CameraConfig;
import com.lm.camerabase.view.TextureGlView;
import com.lm.cvlib.jni.ShadowLMDetector;
import com.lm.faceutil.FuCvDetector;
import com.lm.fucamera.camera.CameraBase;
import com.lm.fucamera.camera.DefaultCameraParameters;
import com.lm.fucamera.session.CameraInfo;
import com.lm.fucamera.session.PreviewController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowLMDetector.class, instrumentedPackages = "com.lm.cvlib.jni")
public class FuCameraCoreTest {
    /**
     * Detection, drawing and camera callbacks all add to this queue from their own threads, so it
     * must be a thread-safe queue; next() takes items from it in arrival order.
     */
    private final BlockingQueue<Object> results = new LinkedBlockingQueue<>();
    /**
     * Each detection result is recorded only as its face count, so tests wait for the string
     * "faces 1".
     */
    private final DetectEngine.ResultCallback faces = result -> results.add("faces " + result.faceCount);
    private FuGLView view;
    private FuCameraCore core;
    private PreviewController controller;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.mContext = app;
        ConfigurationInfo gles2 = new ConfigurationInfo();
        // 0x20000 is the GLES 2.0 version value; the shadow ActivityManager reports it so code
        // that checks for GLES 2 support goes ahead.
        gles2.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles2);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(1, front);
        // Gives the shadow detector a face to report, so a search of any frame yields one face.
        ShadowLMDetector.face = new int[]{40, 60, 120, 160};
        // The shared detector instance must be ready before the listener is added and before any
        // frame arrives.
        FuCvDetector.InstanceHolder.instance.awaitReady();
        FuCvDetector.InstanceHolder.instance.addListener(faces);

        // the camera view as the camera page makes it, on a TextureView whose surface comes now
        CameraConfig.useTextureView.set(true);
        view = new FuGLView(app);
        core = view.getFuCameraCore();
        // Adds "drawn" each time the renderer finishes a frame, which is how tests see that
        // detection was followed by drawing.
        core.renderer.frameListener = () -> results.add("drawn");
        ((TextureGlView) view.getChildAt(0)).onSurfaceTextureAvailable(new SurfaceTexture(0), 720, 1280);

        // open the back camera, then start its preview and the provider (the camera page's order)
        controller = core.getFilterEngine();
        // The camera opens only after the surface is available, matching the camera page's order.
        openCamera(false);
    }

    private void openCamera(boolean front) throws InterruptedException {
        // A 720x1280, 30 fps preset for the chosen facing; the result callback reports success or
        // failure into the shared queue.
        CameraViewHelper.Helper.bindSurface(view, new DefaultCameraParameters(front, 720, 1280, 30, false), new PreviewController.ResultCallback() {
            @Override public void onCaptured(CameraInfo info) { results.add(info); }
            @Override public void onCaptureFailed() { results.add("failed"); }
        });
        // The first queued result must be the CameraInfo from onCaptured; a "failed" string, or
        // nothing within 20 seconds, fails here.
        assertTrue(next() instanceof CameraInfo);
        assertTrue(controller.start());
        CameraBase camera = (CameraBase) controller.camera;
        // Start returns before its work is done on other threads, so this waits until the camera
        // is previewing and the provider's mState reads 1.
        await(() -> camera.isPreviewState() && ((BaseImageProvider) core.imageProvider).mState == 1);
    }

    @After
    public void tearDown() {
        // The detector instance outlives the test, so its listener is removed here or it would add
        // to a later test's queue.
        FuCvDetector.InstanceHolder.instance.removeListener(faces);
        // Turns the static TextureView switch back off so it does not leak into other test
        // classes.
        CameraConfig.useTextureView.set(false);
        view.release();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Checks up to 2000 times, 10 ms apart, about 20 seconds in all; the final assert turns a
        // timeout into a test failure.
        for (int i = 0; i < 2000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    private Object next() throws InterruptedException {
        // Waits up to 20 seconds; a null here means nothing arrived, and the assert reports that
        // as a timeout.
        Object result = results.poll(20, TimeUnit.SECONDS);
        assertNotNull(result);
        return result;
    }

    /** Waits for the result, passing over others (the camera may have sent more frames). */
    private void awaitResult(String expected) throws InterruptedException {
        Object result;
        do {
            // Earlier entries, such as "drawn" from previous frames, are taken off and dropped
            // until the wanted string comes.
            result = next();
        } while (!expected.equals(result));
    }

    /** NV21 preview frames from the camera device, at its preview size, until the condition holds. */
    private void cameraDeliversFramesUntil(BooleanSupplier condition) throws InterruptedException {
        Camera device = (Camera) ((CameraBase) controller.camera).getCamera();
        // The shadow camera's preview size, 640x480 in these tests, sets the frame length:
        // 640*480*3/2 = 460800 bytes, NV21's Y plane plus half-size interleaved chroma.
        Point size = ((CameraBase) controller.camera).getPreviewSize();
        // the provider takes the camera's frames once its start has reached the camera thread
        await(() -> invoke(device, new byte[size.x * size.y * 3 / 2]) && condition.getAsBoolean());
    }

    private boolean invoke(Camera device, byte[] frame) {
        // The shadow camera calls the registered preview callback on this thread with the given
        // bytes.
        shadowOf(device).invokePreviewCallback(frame);
        try {
            // A pause after each frame gives the detection and render threads time to act before
            // the next frame or condition check.
            Thread.sleep(20);
        } catch (InterruptedException e) {
            // BooleanSupplier cannot throw a checked exception, so the interrupt is wrapped.
            throw new RuntimeException(e);
        }
        return true;
    }

    @Test
    public void aPreviewFrameIsSearchedForFacesAndThenDrawn() throws Exception {
        // Frames keep coming until a detection reports one face; then the queue must show "faces
        // 1" followed by "drawn".
        cameraDeliversFramesUntil(() -> results.contains("faces 1"));
        awaitResult("faces 1");
        awaitResult("drawn");
    }

    private FaceFrame capture() throws InterruptedException {
        BlockingQueue<FaceFrame> captured = new LinkedBlockingQueue<>();
        // the camera page's shutter: no animation, no HD
        CameraViewHelper.Helper.takePicture(view, false, false, null, (frame, result) -> captured.add(frame));
        // The capture takes a later preview frame, so frames must keep coming until the listener
        // has added one.
        cameraDeliversFramesUntil(() -> !captured.isEmpty());
        FaceFrame frame = captured.poll(20, TimeUnit.SECONDS);
        assertNotNull(frame);
        return frame;
    }

    @Test
    public void switchingToTheFrontCameraKeepsItsFramesComing() throws Exception {
        // Binding again with front = true switches the open camera.
        openCamera(true);
        // Id 1 is the front camera registered in setUp.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        cameraDeliversFramesUntil(() -> results.contains("faces 1"));
        awaitResult("faces 1");
        awaitResult("drawn");
        // the front camera's frames are mirrored
        assertTrue(((BaseImageProvider) core.imageProvider).mirror);
    }

    @Test
    public void aTapFocusesTheCameraThere() throws Exception {
        Camera device = (Camera) ((CameraBase) controller.camera).getCamera();
        Camera.Parameters params = device.getParameters();
        // The shadow parameters report auto focus and one focus area and one metering area, which
        // the focus helper needs before it sets an area and asks for autofocus.
        shadowOf(params).setSupportedFocusModes(Camera.Parameters.FOCUS_MODE_AUTO);
        shadowOf(params).setMaxNumFocusAreas(1);
        shadowOf(params).setMaxNumMeteringAreas(1);
        // a tap in the middle of the 720x1280 view: an area of the view's shape around the centre
        CameraFocusHelper.getInstance().requestFocus(view, new Point(360, 640), 720, 1280);
        await(() -> shadowOf(device).hasRequestedAutoFocus());
        // Camera focus areas use a -1000..1000 space, so a centre tap gives an area centred on
        // 0,0. Its 168x300 size has the view's 720:1280 (9:16) shape.
        assertEquals(new Rect(-84, -150, 84, 150), device.getParameters().getFocusAreas().get(0).rect);
    }

    @Test
    public void aThreeByFourViewGetsWholeFramesOfTheFourByThreePreview() throws Exception {
        ((TextureGlView) view.getChildAt(0)).onSurfaceTextureSizeChanged(null, 720, 960);
        FaceFrame frame = capture();
        assertEquals(480, frame.getWidth());
        assertEquals(640, frame.getHeight());
    }

    @Test
    public void aCaptureFreezesThePreviewUntilTheControllerResumesIt() throws Exception {
        capture();
        // Gives the capture's last steps time to finish before the queue is cleared and checked.
        Thread.sleep(100);
        results.clear();
        // the next frames are left alone: the captured one stays on screen
        Camera device = (Camera) ((CameraBase) controller.camera).getCamera();
        Point size = ((CameraBase) controller.camera).getPreviewSize();
        shadowOf(device).invokePreviewCallback(new byte[size.x * size.y * 3 / 2]);
        // After the 200 ms pause, an empty queue shows no detection and no drawing took place for
        // the frame pushed after the capture.
        Thread.sleep(200);
        assertTrue(results.isEmpty());

        // Resuming lifts the freeze, so later frames reach detection again.
        controller.resume();
        cameraDeliversFramesUntil(() -> results.contains("faces 1"));
        awaitResult("faces 1");
    }

    @Test
    public void aCaptureTakesTheNextPreviewFrameWithItsPixels() throws Exception {
        FaceFrame frame = capture();
        // the camera's 640x480 preview, turned upright and cut to the 720x1280 view's shape
        assertEquals(new Point(640, 480), ((CameraBase) controller.camera).getPreviewSize());
        assertEquals(360, frame.getWidth());
        assertEquals(640, frame.getHeight());
    }
}
