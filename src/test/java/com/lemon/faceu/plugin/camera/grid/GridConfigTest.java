/*
 * Checks which frame options the camera menu offers and which layout each option id selects.
 * getMenuItems returns a TreeMap of groups keyed by number, so the keys come back in ascending
 * order. What the menu holds depends on three inputs: the static GridConfig.legacyMode, the
 * boolean argument, and the string stored under CameraPrefs key 10001.
 */
package com.lemon.faceu.plugin.camera.grid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sollanor.fuport.common.appstate.FuCore;
import com.sollanor.fuport.common.storage.SettingsStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// The camera screen's frame menu (small face, ratios, circle, multi-grid) and the layouts its ids pick.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GridConfigTest {

    @Before
    public void setUp() {
        FuCore.mContext = RuntimeEnvironment.getApplication();
        // Each test starts with key 10001 empty, because the multi-grid option's state follows
        // what is stored there.
        SettingsStore.CameraPrefs.INSTANCE.setString(10001, "");
    }

    /**
     * Reduces options to their mId values, in menu order, so whole groups can be compared as
     * lists.
     */
    private static List<Integer> ids(List<GridOption> options) {
        List<Integer> result = new ArrayList<>();
        for (GridOption option : options) {
            result.add(option.mId);
        }
        return result;
    }

    @Test
    public void menuGroupsFollowDeviceModeAndMultiGridPreference() {
        GridConfig.legacyMode = false;
        TreeMap<Integer, List<GridOption>> menu = GridConfig.getMenuItems(true);
        // In non-legacy mode with the preference empty, only groups 0 and 1 exist.
        assertEquals(Arrays.asList(0, 1), new ArrayList<>(menu.keySet()));
        assertEquals(Arrays.asList(1, 3, 4, 5), ids(menu.get(1)));

        // Legacy mode adds option 2 to group 1, giving 1, 2, 3, 4, 5 instead of 1, 3, 4, 5. The
        // flag is static and stays set after this test.
        GridConfig.legacyMode = true;
        assertEquals(Arrays.asList(1, 2, 3, 4, 5), ids(GridConfig.getMenuItems(true).get(1)));

        SettingsStore.CameraPrefs.INSTANCE.setString(10001, "/home/preview.jpg");
        // With a path stored, group 7's first option is id 20. It is disabled when the menu is
        // built with false and enabled when it is built with true.
        GridOption multiGrid = GridConfig.getMenuItems(false).get(7).get(0);
        assertEquals(20, multiGrid.mId);
        assertFalse(multiGrid.enabled);
        assertTrue(GridConfig.getMenuItems(true).get(7).get(0).enabled);
    }

    @Test
    public void menuIdsPickTheirLayouts() {
        // A delta of 0 demands exact float equality: layout 3 is 0.75 (3:4) and layout 4 is
        // square.
        assertEquals(0.75f, GridConfig.getLayout(3).aspectRatio, 0f);
        assertEquals(1f, GridConfig.getLayout(4).aspectRatio, 0f);
        assertTrue(GridConfig.getLayout(5).circular);
        assertTrue(GridConfig.getLayout(20).circular);
        assertFalse(GridConfig.getLayout(1).circular);
        // Layout 1 is a plain frame with a single region.
        assertEquals(1, GridConfig.getLayout(1).regions.size());
    }
}
