/*
 * Checks that UrlHostManagerV2.init picks its host environment from a value returned by the assist
 * app's content provider. AssistProvider answers queries from the static values map. A query
 * without selection args gets a single "ready" row, and one with a key gets that key's value or no
 * row. The test registers the provider under the assist authority, resets
 * AssistProviderReader.inited, and calls init again after each change to the map.
 */
package com.sollanor.fuport.contants;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.lm.components.utils.AppUtils;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// The assist app's server-environment list picks the host environment at start.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AssistProviderReaderTest {
    /**
     * Static, so the provider instance that Robolectric creates and the test body share one map.
     */
    static final Map<String, String> values = new HashMap<>();

    /** The assist app's settings, one value a key. */
    public static class AssistProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"value"});
            // A query without args always gets a row, even when the map is empty.
            if (args == null) {
                cursor.addRow(new Object[]{"ready"});
            } else if (values.containsKey(args[0])) {
                cursor.addRow(new Object[]{values.get(args[0])});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues contentValues) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] strings) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues contentValues, String s, String[] strings) {
            return 0;
        }
    }

    @Test
    public void theServerListChosenInTheAssistAppSetsTheHostEnvironment() {
        Application app = RuntimeEnvironment.getApplication();
        AppUtils.init(app);
        // This is a static flag; it is cleared so the reader does not reuse a state left over from
        // an earlier test.
        AssistProviderReader.inited = false;
        Robolectric.setupContentProvider(AssistProvider.class, "com.sollanor.fuportassist.provider");

        values.put("pref_key_ip_list", "newtest.appcore.example");
        // This list value gives environment 2.
        UrlHostManagerV2.init(app);
        assertEquals(2, UrlHostManagerV2.hostEnv);

        // an address of its own is kept as the custom host list
        values.put("pref_key_ip_list", "10.1.2.3:8080");
        UrlHostManagerV2.init(app);
        assertEquals(4, UrlHostManagerV2.hostEnv);
        assertEquals("10.1.2.3:8080", UrlHostManagerV2.ipList);

        // With no value in the map, init sets the environment back to 0.
        values.clear();
        UrlHostManagerV2.init(app);
        assertEquals(0, UrlHostManagerV2.hostEnv);
    }
}
