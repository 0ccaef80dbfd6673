/*
 * Builds the camera screen in a plain FragmentActivity once start() has readied the app state, the
 * image loader, the filter core, a GLES 2 device and one back camera. The tests then check that
 * the screen has a view and that its buttons swap panels. The filter panel is judged by its
 * visibility, while the ratio and settings panels are judged by whether their views are in the
 * tree at all.
 */
package com.sollanor.fuport.core.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.hardware.Camera;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.lemon.faceu.openglfilter.core.FilterCore;
import com.lm.camerabase.config.AppContext;
import com.sollanor.fuport.common.appstate.FuCore;
import com.sollanor.fuport.facade.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

// The camera screen as the recorder makes it: hosted in an activity, it builds its view on the device's cameras.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MultiCameraFragmentTest {

    /**
     * Every step before the transaction sets up static or shadow state ahead of the fragment's
     * creation.
     */
    private MultiCameraFragment start() {
        Application app = RuntimeEnvironment.getApplication();
        FuCore.init(app);
        // The cache dir is given as the native library folder, so that Fresco's start finds a real
        // directory.
        app.getApplicationInfo().nativeLibraryDir = app.getCacheDir().getAbsolutePath();
        com.facebook.drawee.backends.pipeline.Fresco.initialize(app); // the effect bar's images
        com.sollanor.fuport.ktmain.ModuleInitializer.init(app, "test"); // the app's start, which the effect panel's views read
        AppContext.mContext = app;
        (FilterCore.instance = new FilterCore()).init(app, null);
        ConfigurationInfo gles2 = new ConfigurationInfo();
        // 0x20000 puts major version 2 in the high 16 bits and minor 0 in the low 16 bits of
        // reqGlEsVersion, so the device reports OpenGL ES 2.0.
        gles2.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles2);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        // A single back camera at id 0, rotated 90 degrees.
        ShadowCamera.addCameraInfo(0, back);

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MultiCameraFragment fragment = new MultiCameraFragment();
        // commitNow adds the fragment synchronously; idling the main looper then runs whatever its
        // start posted, so getView() is ready when start() returns.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    /**
     * A down and an up at (1, 1) with down time 0 make a click; the idle lets any posted panel
     * change land before the test looks.
     */
    private static void tap(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theCameraScreenStartsInAnActivity() {
        assertNotNull(start().getView());
    }

    @Test
    public void itsButtonsOpenOnePanelAtATime() {
        View root = start().getView();

        tap(root.findViewById(R.id.btn_switch_filter));
        assertEquals(View.VISIBLE, root.findViewById(R.id.filter_manager_layout).getVisibility());

        // the ratio panel closes the filter panel; the settings panel closes the ratio panel
        tap(root.findViewById(R.id.btn_ratio));
        // The ratio row exists only while the ratio panel is open.
        assertNotNull(root.findViewById(R.id.ll_gridcamera_mutilgrid));
        assertEquals(View.GONE, root.findViewById(R.id.filter_manager_layout).getVisibility());
        tap(root.findViewById(R.id.btn_camera_setting));
        assertNotNull(root.findViewById(R.id.sb_light));
        assertNull(root.findViewById(R.id.ll_gridcamera_mutilgrid));
        // A second tap on the settings button closes its panel, removing the light switch from the
        // tree.
        tap(root.findViewById(R.id.btn_camera_setting));
        assertNull(root.findViewById(R.id.sb_light));
    }
}
