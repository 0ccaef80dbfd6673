/*
 * Stores a JSON array of four entries and has H5DataManager load it. Only a and d are kept: b has
 * an ftp icon link and c is marked enable false, while d's plain-http icon is accepted. nextEntry
 * then cycles through the two kept entries in order and wraps around.
 */
package com.sollanor.fuport.business.web.h5;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.sollanor.fuport.common.appstate.FuCore;
import com.sollanor.fuport.common.storage.SettingsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The H5 entrance takes the stored operation entries that are valid and cycles through them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class H5EntranceTest {

    @Test
    public void loadsTheValidStoredEntriesAndCyclesThroughThem() {
        FuCore.mContext = RuntimeEnvironment.getApplication();
        SettingsStore.getInstance().setString("settings_sys_h5_entrance_json_array_string", "["
                + "{\"icon_url\":\"https://cdn.example/a.png\",\"deeplink\":\"faceuoverseas://web?url=a\",\"report_name\":\"a\"},"
                + "{\"icon_url\":\"ftp://cdn.example/b.png\",\"deeplink\":\"faceuoverseas://web?url=b\",\"report_name\":\"b\"},"
                + "{\"enable\":false,\"icon_url\":\"https://cdn.example/c.png\",\"deeplink\":\"x\",\"report_name\":\"c\"},"
                + "{\"icon_url\":\"http://cdn.example/d.png\",\"deeplink\":\"faceuoverseas://web?url=d\",\"report_name\":\"d\"}]");

        // Reads the array stored under the key set above.
        H5DataManager.INSTANCE.loadEntries();

        // Four stored entries minus b and c leave two.
        assertEquals(2, H5DataManager.entries.size());
        assertEquals("a", H5DataManager.INSTANCE.getFirstEntry().getName());
        // With two entries the sequence from getFirstEntry is a, then d, then back to a.
        assertEquals("d", H5DataManager.INSTANCE.nextEntry().getName());
        assertEquals("a", H5DataManager.INSTANCE.nextEntry().getName());
    }
}
