/*
 * Starts the real app through AppStart and walks the camera page with dispatched touches. It opens
 * and closes the Face panel, switches to the back camera and waits for its autofocus, then taps
 * the preview and reads the focus ring's position. Next it opens the Filter panel, closes it
 * through the ratio button, and waits for effect 201 in the effects panel. Finally Back ends
 * MainActivity. find, tap, await and shot come from AppStart. touch and field are public, so the
 * other camera tests reuse them.
 */
package com.sollanor.fuport.core.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.lemon.faceu.plugin.camera.focus.CameraFocusHelper;
import com.lemon.faceu.plugin.camera.view.CameraViewHelper;
import com.sollanor.fuport.AppStart;
import com.sollanor.fuport.MainActivity;
import com.sollanor.fuport.R;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

// The camera page from the start: its panel buttons, switch camera and tap-to-focus, with real touches;
// Back then ends the main screen.
@Config(instrumentedPackages = "com.sollanor.fuport.core.camera.CameraPageTest")
public class CameraPageTest extends AppStart {

    @Test
    public void itsPanelsOpenOverTheCameraItSwitchesAndFocuses() throws Exception {
        MainActivity main = startApp();
        View camera = find(main, "rl_activity_gpuimage_container");
        // Both panels are hidden after the start, so the later isShown checks prove that a tap
        // opened them.
        assertFalse(find(main, "effect_manager_layout").isShown());
        assertFalse(find(main, "exposure_adjust_bar").isShown());

        // Face opens its panel; its down arrow closes it
        tap(find(main, "btn_switch_beauty"));
        View beauty = find(main, "beautify_manager_layout");
        assertOverTheCamera(camera, beauty.findViewById(R.id.rl_bottom_container));
        tap(beauty.findViewById(R.id.ll_down_arrow));
        // The Face panel may not hide on the same frame, so this polls instead of asserting once.
        await(() -> !beauty.isShown());

        // the page starts on the front camera; switch camera opens the back one, which the page
        // focuses on its own once its frames come (no face seen: at the centre)
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        tap(find(main, "btn_switch_camera"));
        await(() -> ShadowCamera.getLastOpenedCameraId() == 0 && CameraViewHelper.Helper.isCameraOpened(CameraViewHelper.cameraView));
        // The private "camera" field of the helper's camera device is the android.hardware.Camera
        // that ShadowCamera tracks.
        Camera device = field(CameraFocusHelper.getInstance().getCameraDevice(CameraViewHelper.cameraView), "camera");
        await(() -> shadowOf(device).hasRequestedAutoFocus());

        // then a tap on the preview shows the focus ring there
        View focus = find(main, "camera_focus_view");
        // touch dispatches to the root view, so (100, 120) are window coordinates. The focus view
        // reporting the same numbers shows that it draws in those coordinates.
        touch(camera, 100, 120);
        float x = field(focus, "focusX");
        float y = field(focus, "focusY");
        assertEquals(100f, x, 0f);
        assertEquals(120f, y, 0f);

        // Filter opens its panel; the ratio button's panel closes it
        tap(find(main, "btn_switch_filter"));
        View filter = find(main, "filter_manager_layout");
        assertOverTheCamera(camera, filter.findViewById(R.id.rl_bottom_container));
        // The first ratio tap opens its panel and hides Filter. The second closes the ratio panel
        // before the Face button is tapped.
        tap(find(main, "btn_ratio"));
        assertFalse(filter.isShown());
        tap(find(main, "btn_ratio"));
        tap(find(main, "btn_switch_face"));
        View effects = find(main, "rl_effect_bottom");
        assertOverTheCamera(camera, effects);
        ArrayList<View> items = new ArrayList<>();
        // The list is not cleared between polls, so matches accumulate and items.get(0) stays the
        // first view ever found.
        await(() -> {
            effects.findViewsWithText(items, "201", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION); // the stand-in's first effect
            return !items.isEmpty() && items.get(0).isShown();
        });
        shot(main, "camera-page-effects");

        // Back on the camera page is the activity's: it ends the main screen
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Back reaches the activity, not a panel, because every panel opened above has been closed
        // or replaced.
        assertTrue(main.isFinishing());
    }

    /** The panel is shown in the lower half, and the camera above it. */
    private static void assertOverTheCamera(View camera, View panel) {
        int[] at = new int[2];
        panel.getLocationInWindow(at);
        assertTrue(panel.isShown() && camera.isShown());
        assertTrue("panel top " + at[1], at[1] >= camera.getHeight() / 2);
    }

    /**
     * Down and up at one point, 50 ms apart, form a single tap.
     */
    public static void touch(View view, float x, float y) {
        long down = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400)); // past the double-tap wait
    }

    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) throws ReflectiveOperationException {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }
}
