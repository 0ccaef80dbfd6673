/*
 * Tests EffectUtils' list of saved ids, which is kept as text in camera prefs under key 28, and
 * its check for makeup ids. setUp points FuCore at the test application, blanks the stored text
 * and empties the static effectIdMap. This way each test starts with nothing saved and no
 * registered ids.
 */
package com.sollanor.fuport.common.effectstg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sollanor.fuport.common.appstate.FuCore;
import com.sollanor.fuport.common.storage.SettingsStore;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// The beauty panel keeps the ids chosen per makeup category across starts, and tells a real
// makeup item from the category's "none" item.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EffectUtilsTest {

    @Before
    public void setUp() {
        FuCore.mContext = RuntimeEnvironment.getApplication();
        SettingsStore.CameraPrefs.INSTANCE.setString(28, "");
        EffectUtils.effectIdMap.clear();
    }

    @Test
    public void savedIdsComeBackInOrderAndAnEmptyListKeepsThem() {
        EffectUtils.saveIds(Arrays.asList(3L, 7L));
        // Saving an empty list does not overwrite what is already stored, so the two earlier ids
        // survive.
        EffectUtils.saveIds(Collections.<Long>emptyList());
        assertEquals(Arrays.asList(3L, 7L), EffectUtils.getSavedIds());

        // The stored form is ids joined by ';'. A part that is not a number reads back as -1 in
        // its place, so 3;x;7 gives 3, -1, 7.
        SettingsStore.CameraPrefs.INSTANCE.setString(28, "3;x;7");
        assertEquals(Arrays.asList(3L, -1L, 7L), EffectUtils.getSavedIds());
    }

    @Test
    public void onlyNoneItemsAndNoSelectionCountAsEmptyMakeup() {
        // Registers 900 under the lipstick category; from then on 900 counts as a makeup id and
        // 901, which was never registered, does not.
        EffectUtils.putEffectId("lipstick", 900L);
        assertTrue(EffectUtils.isMakeupId(900L));
        // A null id, meaning nothing is selected, also returns true.
        assertTrue(EffectUtils.isMakeupId(null));
        assertFalse(EffectUtils.isMakeupId(901L));
    }
}
