/*
 * Builds the ratio controller alone on a bare RelativeLayout and opens its panel. It taps the
 * child labelled 1:1, checks both the listener's selection and the stored value, and then closes
 * the panel. The listener writes into a one-slot array so that the lambda can hand its result back
 * to the test.
 */
package com.sollanor.fuport.core.camera.setting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lemon.faceu.plugin.camera.grid.GridConfig;
import com.sollanor.fuport.common.appstate.FuCore;
import com.sollanor.fuport.common.storage.SettingsStore;
import com.sollanor.fuport.facade.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// The camera settings' ratio panel: shown under the top bar, a pick goes to the ratio listener and is remembered.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CameraRatioControllerTest {

    @Test
    public void pickingOneToOneReachesTheListenerAndIsRemembered() {
        Application app = RuntimeEnvironment.getApplication();
        FuCore.mContext = app;
        // Clears the entry under 10001 before the controller is built, so a value left by another
        // test cannot change what the controller shows.
        SettingsStore.CameraPrefs.INSTANCE.setString(10001, "");
        final int[][] picked = new int[1][];
        CameraRatioController controller = new CameraRatioController(app);
        // clone keeps the selection as it was at the tap, even if the controller reuses its array
        // afterwards.
        controller.ratioListener = selection -> picked[0] = selection.clone();
        controller.setGridItems(GridConfig.getMenuItems(true));
        RelativeLayout root = new RelativeLayout(app);

        controller.showRatioSelectPanel(root, null, false);
        LinearLayout row = root.findViewById(R.id.ll_gridcamera_mutilgrid);
        View oneToOne = null;
        for (int i = 0; i < row.getChildCount(); i++) {
            // Finds the 1:1 item by its content description; if several items match, the last one
            // wins.
            if ("1:1".contentEquals(String.valueOf(row.getChildAt(i).getContentDescription()))) {
                oneToOne = row.getChildAt(i);
            }
        }
        oneToOne.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        oneToOne.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));

        // The tap yields {1, 4}, and the same 4 is stored under key 159.
        assertArrayEquals(new int[]{1, 4}, picked[0]);
        assertEquals(4, SettingsStore.CameraPrefs.INSTANCE.getInt(159, 0));
        controller.dismissRatioLayout(false);
        // Dismissing removes the ratio row from the root rather than hiding it.
        assertNull(root.findViewById(R.id.ll_gridcamera_mutilgrid));
    }
}
