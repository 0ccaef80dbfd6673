/*
 * Checks ShareConfigManager.buildTopicJson against a Room database that is filled beforehand. The
 * test builds the database file by name, stores one config and closes it. The manager's own
 * instance then opens that same file and finds the row.
 */
package com.sollanor.fuport.common.shareconfigstg;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import androidx.room.Room;

import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShareConfigManagerTest {
    // a share's topic comes from the stored config of its resource, '#' left out; without one the
    // app's name is the topic
    @Test
    public void topicOfAStoredResourceElseTheAppName() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShareConfigDatabase db = Room.databaseBuilder(app, ShareConfigDatabase.class, "share_config.db")
                .allowMainThreadQueries().build();
        ShareConfig config = new ShareConfig();
        config.setResource_id(5);
        config.setTopic("#abc");
        db.shareConfigDao().insertAll(Collections.singletonList(config));
        db.close();

        ShareConfigManager manager = ShareConfigManager.Companion.getInstance(app);
        JSONObject topic = new JSONArray(manager.buildTopicJson("5")).getJSONObject(0);
        assertEquals("abc", topic.getString("hashtag_name"));
        // For the three-letter topic abc, end is 2 and type is 1.
        assertEquals(2, topic.getInt("end"));
        assertEquals(1, topic.getInt("type"));
        // buildTopicJson takes the resource id as a string, and id 6 was never stored.
        JSONObject byName = new JSONArray(manager.buildTopicJson("6")).getJSONObject(0);
        assertEquals("Faceu", byName.getString("hashtag_name"));
    }
}
