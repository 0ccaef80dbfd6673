/*
 * Checks how DefaultCameraParameters picks values from a camera's supported lists. It finds camera
 * ids by facing and turns the preview to match the display rotation. It picks a preview size under
 * the newer and the older rule, chosen by CameraBaseEnv.config.useNewPreviewSize, and it picks the
 * preview fps and a picture size that matches the preview. One instance, built for a 720x1280
 * portrait preset with a 30 fps ceiling, serves every test. The global rule switch is put back
 * after each test, so a test that turns it off cannot change the ones after it.
 */
package com.lm.fucamera.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.view.Surface;
import android.view.WindowManager;

import com.lm.camerabase.common.CameraBaseEnv;
import com.lm.camerabase.config.AppContext;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DefaultCameraParametersTest {
    // a 720x1280 portrait preset, at most 30 fps
    private final DefaultCameraParameters params = new DefaultCameraParameters(true, 720, 1280, 30, false);

    @After
    public void restoreDefaults() {
        // The flag is static config shared by all tests, and
        // theOlderRuleScoresSizesWithinThePresetArea sets it to false, so it must be restored here
        // or later tests would run the older rule.
        CameraBaseEnv.config.useNewPreviewSize = true;
    }

    /**
     * Pairs up a flat width,height list, so sizes(1280, 720, 640, 480) gives [1280x720, 640x480];
     * an odd count throws on wh[i + 1].
     */
    private static List<Point> sizes(int... wh) {
        List<Point> list = new ArrayList<>();
        for (int i = 0; i < wh.length; i += 2) {
            list.add(new Point(wh[i], wh[i + 1]));
        }
        return list;
    }

    @Test
    public void findsCamerasByFacingAndTurnsThePreviewAgainstTheDisplay() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        // Robolectric's camera shadow now reports two cameras, id 0 facing back and id 1 facing
        // front, each with its sensor orientation, for the parameters to search.
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        // The parameters read the display rotation through this context's window manager, so it
        // must be set before calcDisplayOrientation.
        AppContext.mContext = RuntimeEnvironment.getApplication();

        assertEquals(0, params.getBackCameraId());
        assertEquals(1, params.getFrontCameraId());
        // At the default display rotation of 0, the back camera's result equals its sensor
        // orientation of 90.
        assertEquals(90, params.calcDisplayOrientation(0));
        WindowManager wm = (WindowManager) AppContext.mContext.getSystemService(Context.WINDOW_SERVICE);
        // Turning the shadow display by 90 degrees changes the expected results: 0 for the back
        // camera and 180 for the front one.
        shadowOf(wm.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        assertEquals(0, params.calcDisplayOrientation(0));
        assertEquals(180, params.calcDisplayOrientation(1));
    }

    @Test
    public void choosesThePreviewSizeByThePresetsAspectRatioFirst() {
        // an exact 1280x720 wins over larger 16:9 sizes
        assertEquals(new Point(1280, 720), params.calcPreviewSize(false, sizes(1920, 1080, 640, 480, 1280, 720, 960, 540)));
        // else the narrowest 16:9 size wider than the preset
        assertEquals(new Point(1600, 900), params.calcPreviewSize(false, sizes(960, 540, 1920, 1080, 1600, 900)));
        // with no 16:9 size, the smallest one that still covers the preset
        assertEquals(new Point(1600, 1200), params.calcPreviewSize(false, sizes(640, 480, 1600, 1200, 1024, 768)));
        // An empty list gives null, not a fallback size, so callers must handle a camera that
        // reports no sizes.
        assertNull(params.calcPreviewSize(false, new ArrayList<>()));
    }

    @Test
    public void theOlderRuleScoresSizesWithinThePresetArea() {
        // Switches to the older rule for this test only; restoreDefaults turns it back on
        // afterwards.
        CameraBaseEnv.config.useNewPreviewSize = false;
        // The preset area is 720*1280 = 921600, and 1280x720 has exactly that area, so it is
        // chosen over 1920x1080 and 640x480.
        assertEquals(new Point(1280, 720), params.calcPreviewSize(false, sizes(1920, 1080, 640, 480, 1280, 720)));
        // nothing fits the preset area: the middle size by area
        assertEquals(new Point(2560, 1440), params.calcPreviewSize(false, sizes(3840, 2160, 1920, 1088, 2560, 1440)));
    }

    @Test
    public void picksFpsAndAPictureSizeMatchingThePreview() {
        // The list order does not matter: 30 is picked because it equals the preset's 30 fps
        // ceiling.
        assertEquals(30, params.calcPreviewFps(Arrays.asList(15, 60, 30, 24)));
        // Both 60 and 120 are over the 30 fps ceiling, so -1 comes back as the no-match value, not
        // the nearest rate.
        assertEquals(-1, params.calcPreviewFps(Arrays.asList(60, 120)));

        Point preview = new Point(1280, 720);
        // same ratio, no side over 1920, the widest
        assertEquals(new Point(1920, 1080), params.calcPictureSize(sizes(1280, 720, 4000, 2250, 1920, 1080, 1600, 1200), preview));
        // a picture smaller than the preview is no picture size
        assertNull(params.calcPictureSize(sizes(1280, 720), new Point(1920, 1080)));
    }
}
