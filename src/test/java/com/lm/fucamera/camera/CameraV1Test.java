/*
 * Tests the shared CameraV1 instance against Robolectric's camera shadows. Each test first
 * registers two cameras: id 0 faces back with orientation 90, and id 1 faces front with
 * orientation 270. The expected rotations, mirroring and last-opened ids in the tests all follow
 * from these two entries. Open results and preview textures go into one blocking queue, and next()
 * takes them in arrival order. Changes that the camera applies after a call returns are polled
 * with await().
 */
package com.lm.fucamera.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import com.lm.camerabase.config.AppContext;
import com.lm.camerabase.utils.CameraSettings;
import com.sollanor.fuport.business.lawdialog.LawDialogPrefs;
import com.lm.fucamera.session.CameraInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CameraV1Test {
    /**
     * Filled by both the open callback and the texture listener, so each next() expects whatever
     * the step just before it should produce, in that order.
     */
    private final BlockingQueue<Object> results = new LinkedBlockingQueue<>();
    /**
     * On success the queue gets a CameraInfo and on failure an Integer error code, so tests tell
     * them apart with instanceof or equals.
     */
    private final CameraController.OpenCallback openCallback = new CameraController.OpenCallback() {
        @Override public void onOpened(CameraController controller, CameraInfo info) { results.add(info); }
        @Override public void onFailed(int errCode) { results.add(errCode); }
    };

    /** A camera that opens but cannot be used: once open, reading its parameters throws. */
    @Implements(Camera.class)
    public static class ShadowUnusableCamera extends ShadowCamera {
        /**
         * True only while the static open() is running, so getParameters() answers normally inside
         * open and throws on any later call.
         */
        static boolean opening;
        /**
         * The camera whose getParameters() threw, kept so the test can check that the failed open
         * released it.
         */
        static ShadowUnusableCamera last;

        @Implementation
        protected static Camera open(int cameraId) {
            // The finally block resets the flag even if open throws, so later getParameters()
            // calls still fail.
            opening = true;
            try {
                return ShadowCamera.open(cameraId);
            } finally {
                opening = false;
            }
        }

        @Implementation
        protected Camera.Parameters getParameters() {
            if (opening) {
                return super.getParameters();
            }
            // Recorded before the throw, so it points at the device the controller was checking.
            last = this;
            throw new RuntimeException("getParameters failed");
        }
    }

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // Set before any camera code runs, since the camera classes are given no context of their
        // own.
        AppContext.mContext = app;
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
    }


    /**
     * Polls up to 2000 times at 10 ms, about 20 s in all, then asserts once more, so a condition
     * that never holds fails the test instead of hanging it.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 2000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    private Object next() throws InterruptedException {
        // poll returns null after 5 s with nothing queued, and assertNotNull turns that timeout
        // into a failure.
        Object result = results.poll(5, TimeUnit.SECONDS);
        assertNotNull(result);
        return result;
    }

    @Test
    public void opensPreviewsSwitchesFacingFlashesAndFocusesOnATap() throws Exception {
        CameraV1 camera = CameraV1.Holder.INSTANCE.getInstance();
        CameraBase.TextureListener textures = texture -> results.add(texture);
        camera.setTextureListener(textures);

        // As the assertions show, false here leads to camera id 0, the back camera.
        camera.open(new DefaultCameraParameters(false, 720, 1280, 30, false), openCallback);
        CameraInfo info = (CameraInfo) next();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertFalse(info.fullScreen);
        // 90 is the back camera's orientation registered in setUp.
        assertEquals(90, info.rotation);
        assertEquals(90, CameraSettings.displayOrientation);
        assertFalse(CameraSettings.mirrored);
        Camera device = (Camera) camera.getCamera();
        Camera.Parameters params = device.getParameters();
        // The reported preview size must match what was actually set on the device.
        assertEquals(info.previewSize, new Point(params.getPreviewSize().width, params.getPreviewSize().height));

        camera.startPreview();
        // startPreview hands a SurfaceTexture to the texture listener, so the next queued item is
        // that texture and not a CameraInfo.
        assertTrue(next() instanceof SurfaceTexture);
        assertTrue(shadowOf(device).isPreviewing());
        assertTrue(camera.isPreviewState());

        camera.setFlashOn(true);
        // Flash is applied after setFlashOn returns, so the mode is polled rather than read at
        // once.
        await(() -> Camera.Parameters.FLASH_MODE_ON.equals(device.getParameters().getFlashMode()));
        camera.setFlashOn(false);
        await(() -> Camera.Parameters.FLASH_MODE_OFF.equals(device.getParameters().getFlashMode()));

        // a tap in the middle of a 1080x1920 view: a 168x300 focus area (the view's aspect, turned
        // with the 90-degree preview) around the centre
        shadowOf(params).setSupportedFocusModes(Camera.Parameters.FOCUS_MODE_AUTO);
        shadowOf(params).setMaxNumFocusAreas(1);
        shadowOf(params).setMaxNumMeteringAreas(1);
        // Areas use the camera's -1000..1000 space, so a 168x300 area centred at 0,0 spans -84..84
        // by -150..150.
        camera.setPreviewSize(new Point(540, 960), 1080, 1920);
        // The focus request arrives after setPreviewSize returns, so it is awaited before the
        // areas are read.
        await(() -> shadowOf(device).hasRequestedAutoFocus());
        List<Camera.Area> focus = device.getParameters().getFocusAreas();
        assertEquals(new Rect(-84, -150, 84, 150), focus.get(0).rect);
        assertEquals(Camera.Parameters.FOCUS_MODE_AUTO, device.getParameters().getFocusMode());

        // switch to the front camera: the back one is let go first
        camera.open(new DefaultCameraParameters(true, 720, 1280, 30, false), openCallback);
        info = (CameraInfo) next();
        // device still refers to the back camera, so this checks that it was released when the
        // front one opened.
        assertTrue(shadowOf(device).isReleased());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(info.fullScreen);
        assertTrue(camera.isFront());
        assertTrue(CameraSettings.mirrored);
        // 270 comes from the front camera's orientation registered in setUp.
        assertEquals(270, CameraSettings.displayOrientation);

        // released (the camera page hidden), a restart without parameters opens the last ones and previews
        Camera front = (Camera) camera.getCamera();
        camera.release();
        await(() -> !camera.isOpened());
        // On a released camera, takePicture reopens with the last parameters and starts a preview,
        // which queues a new texture.
        camera.takePicture();
        assertTrue(next() instanceof SurfaceTexture);
        assertTrue(shadowOf(front).isReleased());
        assertTrue(camera.isFront() && shadowOf((Camera) camera.getCamera()).isPreviewing());
        // Still id 1, because the last parameters asked for the front camera.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void anOpenBeforeConsentFailsToTheCallbackAndTheErrorListener() throws Exception {
        CameraV1 camera = CameraV1.Holder.INSTANCE.getInstance();
        // Errors reach this listener as codes; the test prefixes them so they can be told apart
        // from open-callback codes in the shared queue.
        camera.setZoomListener(code -> results.add("error " + code));

        // the law dialog not yet agreed to: no camera may open
        LawDialogPrefs.setNeedShowLaw(true);
        camera.open(new DefaultCameraParameters(false, 720, 1280, 30, false), openCallback);
        // The callback's code is queued before the listener's, so the two next() calls must come
        // in this order.
        assertEquals(1002, next());
        assertEquals("error -4", next());
        assertFalse(camera.isOpened());

        // once agreed, the same open goes through
        LawDialogPrefs.setNeedShowLaw(false);
        camera.open(new DefaultCameraParameters(false, 720, 1280, 30, false), openCallback);
        assertTrue(next() instanceof CameraInfo);
        assertTrue(camera.isOpened());
        // Detached so the shared instance stops writing into this test's queue.
        camera.setZoomListener(null);
    }

    @Test
    @Config(shadows = ShadowUnusableCamera.class)
    public void aCameraThatFailsTheCheckIsReleasedAndTheOpenFails() throws Exception {
        CameraV1 camera = CameraV1.Holder.INSTANCE.getInstance();
        // Under ShadowUnusableCamera the device opens, but reading its parameters afterwards
        // throws, so the open fails.
        camera.open(new DefaultCameraParameters(false, 720, 1280, 30, false), openCallback);

        assertEquals(1001, next());
        assertFalse(camera.isOpened());
        // The device that threw must have been released by the failed open.
        assertTrue(ShadowUnusableCamera.last.isReleased());
    }
}
