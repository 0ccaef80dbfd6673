package com.sollanor.fuport.editor.panel.emoji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sollanor.fuport.common.appstate.FuCore;
import com.sollanor.fuport.common.storage.SettingsStore;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// The emoji struct from the server: a new version is kept only once the struct is cached.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EmojiManagerTest {

    // The cache file cannot be written: the load fails and the stored version stays, so the next
    // request asks for the data again.
    @Test
    public void failedCacheSaveKeepsTheStoredVersion() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FuCore.init(app);
        final boolean[] failed = {false};
        EmojiManager manager = new EmojiManager(new EmojiManager.EmojiListener() {
            @Override
            public void onEmojiReady() {
            }

            @Override
            public void onEmojiLoadFailed(boolean cachedDataAvailable) {
                failed[0] = true;
            }
        });
        manager.dataFilePath = new File(app.getCacheDir(), "missing/emojiV3.dat").getPath();
        JSONObject response = new JSONObject("{\"data\": {\"version\": \"5\", \"url_prefix\": \"\","
                + " \"background\": \"\", \"firsts\": [], \"resources\": []}}");

        new EmojiStructHandler(manager.new DataLoadCallback()).onSuccess(null, response);

        assertTrue(failed[0]);
        assertEquals(0, SettingsStore.CameraPrefs.INSTANCE.getInt(20021, 0));
    }
}
