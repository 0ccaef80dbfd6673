/*
 * Robolectric tests for the CameraV2Controller singleton on the camera2 API. Two cameras are
 * registered with the shadow CameraManager: back id 0 at 90 degrees and front id 1 at 270. Each
 * has a 4000x3000 active array, one focus region, one exposure region and the same output sizes,
 * and the old API is given the same two ids. Open results and codes go to one blocking queue read
 * by next, and values the controller sets later are awaited by polling. The tests cover open,
 * preview, tap focus, facing and ratio switching, and the consent gate.
 */
package com.lm.fucamera.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.MeteringRectangle;
import android.util.Size;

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
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CameraV2ControllerTest {
    private final BlockingQueue<Object> results = new LinkedBlockingQueue<>();
    private final CameraController.OpenCallback openCallback = new CameraController.OpenCallback() {
        @Override public void onOpened(CameraController controller, CameraInfo info) { results.add(info); }
        @Override public void onFailed(int errCode) { results.add(errCode); }
    };

    /**
     * Builds one camera's characteristics: facing, sensor turn, flash, 4x digital zoom, a
     * 4000x3000 active array, one AE region, one AF region and the FULL hardware level.
     */
    private static CameraCharacteristics lens(int facing, int orientation) {
        CameraCharacteristics cc = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = shadowOf(cc);
        shadow.set(CameraCharacteristics.LENS_FACING, facing);
        shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, orientation);
        shadow.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadow.set(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM, 4f);
        shadow.set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, new Rect(0, 0, 4000, 3000));
        shadow.set(CameraCharacteristics.CONTROL_MAX_REGIONS_AE, 1);
        shadow.set(CameraCharacteristics.CONTROL_MAX_REGIONS_AF, 1);
        shadow.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL);
        // The default-format sizes offer two 16:9 previews and one 4:3 preview; pictures have the
        // single 1920x1080 size.
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(new Size(1280, 720)).addOutputSize(new Size(1920, 1080)).addOutputSize(new Size(1280, 960))
                .addOutputSize(0x21 /* JPEG blobs */, new Size(1920, 1080)).build());
        return cc;
    }

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.mContext = app;
        CameraManager manager = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        shadowOf(manager).addCamera("0", lens(CameraCharacteristics.LENS_FACING_BACK, 90));
        shadowOf(manager).addCamera("1", lens(CameraCharacteristics.LENS_FACING_FRONT, 270));
        // the same two cameras as the old API counts them
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowCamera.addCameraInfo(1, new Camera.CameraInfo());
    }


    /**
     * Polls every 10 ms for up to 2000 tries, about 20 seconds, then asserts, so a condition that
     * is never met fails the test.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 2000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Takes the next queued result within 5 seconds; if none arrives, the test fails.
     */
    private Object next() throws InterruptedException {
        Object result = results.poll(5, TimeUnit.SECONDS);
        assertNotNull(result);
        return result;
    }

    @Test
    public void opensPreviewsFocusesOnATapSwitchesFacingAndRatio() throws Exception {
        CameraV2Controller camera = CameraV2Controller.SingletonHolder.INSTANCE;

        // The portrait 720x1280 preset on the back camera comes back as the 1280x720 output turned
        // 90 degrees, with the 1920x1080 picture size.
        camera.open(new DefaultCameraParameters(false, 720, 1280, 30, false), openCallback);
        CameraInfo info = (CameraInfo) next();
        assertFalse(info.fullScreen);
        assertEquals(90, info.rotation);
        assertEquals(new Point(1280, 720), info.previewSize);
        assertEquals(new Point(1920, 1080), info.pictureSize);
        assertFalse(CameraSettings.mirrored);

        camera.startPreview();
        // The preview starts asynchronously, so the test polls isPreviewState.
        await(camera::isPreviewState);

        // a tap at the centre of a 1080x1920 view, turned with the 90-degree sensor: a square of
        // 2 x 20% of the sensor's short side for focus and exposure alike
        camera.setPreviewSize(new Point(540, 960), 1080, 1920);
        // The focus regions are set on the preview request later, so the test waits for them on
        // previewRequestBuilder.
        await(() -> camera.previewRequestBuilder.get(CaptureRequest.CONTROL_AF_REGIONS) != null);
        MeteringRectangle area = camera.previewRequestBuilder.get(CaptureRequest.CONTROL_AF_REGIONS)[0];
        // The short side of 3000 gives 20% = 600, so the square is 1200 wide around the array
        // centre 2000,1500: x from 1400 to 2600 and y from 900 to 2100.
        assertEquals(new Rect(1400, 900, 2600, 2100), area.getRect());
        // Exposure uses the very same rectangle as focus.
        assertEquals(area, camera.previewRequestBuilder.get(CaptureRequest.CONTROL_AE_REGIONS)[0]);

        camera.open(new DefaultCameraParameters(true, 720, 1280, 30, false), openCallback);
        info = (CameraInfo) next();
        // The front open reports fullScreen, rotation 270 and a mirrored preview.
        assertTrue(info.fullScreen);
        assertEquals(270, info.rotation);
        assertTrue(CameraSettings.mirrored);

        // the preview ratio changes to 3:4 by opening again with a 720x960 preset
        camera.open(new DefaultCameraParameters(true, 720, 960, 30, false), openCallback);
        // A 720x960 preset is 3:4, and the only 4:3 output, 1280x960, becomes the preview size.
        assertEquals(new Point(1280, 960), ((CameraInfo) next()).previewSize);
    }

    @Test
    public void anOpenBeforeConsentFailsToTheCallbackAndTheErrorListener() throws Exception {
        CameraV2Controller camera = CameraV2Controller.SingletonHolder.INSTANCE;
        camera.setZoomListener(code -> results.add("error " + code));
        // the law dialog not yet agreed to
        LawDialogPrefs.setNeedShowLaw(true);
        camera.open(new DefaultCameraParameters(false, 720, 1280, 30, false), openCallback);
        // Before consent, the camera2 controller fails with 1005 and then reports -4 to the zoom
        // listener.
        assertEquals(1005, next());
        assertEquals("error -4", next());
        assertFalse(camera.isOpened());
        LawDialogPrefs.setNeedShowLaw(false);
        // The consent flag and the listener are reset because the prefs and the singleton outlive
        // this test.
        camera.setZoomListener(null);
    }
}
