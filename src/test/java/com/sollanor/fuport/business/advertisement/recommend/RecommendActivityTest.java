/*
 * Feeds HttpSceneGlobalConfig a hand-made response holding one shootingrec video entry. It shows
 * that RecommendHelper holds the entry back until the background and play button files exist. It
 * then opens RecommendActivity with the entry. The page shows its sound button with sound enabled,
 * its player reaches STARTED, and a tap on the play button finishes the page.
 */
package com.sollanor.fuport.business.advertisement.recommend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.sollanor.fuport.AppStart;
import com.sollanor.fuport.common.appstate.FuCore;
import com.sollanor.fuport.core.HttpSceneGlobalConfig;
import com.sollanor.fuport.facade.R;

import java.io.File;
import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

// The global config's shooting recommendation opens the full-screen page, which plays it.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RecommendActivityTest {

    @Test
    public void theConfiguredRecommendationOpensAndPlaysWithSound() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FuCore.mContext = app;
        // The entry's times are in seconds, so the end time is now plus 3600 seconds, one hour
        // ahead.
        long now = System.currentTimeMillis() / 1000;
        // a video page with sound on, from now on (no start time given) for an hour
        JSONObject response = new JSONObject("{data: {ret: 'ok', config_map: {shootingrec: {cv: 3,"
                + " cm: {url_prefix: 'https://cdn.example/rec/'}, cd: [{name: 'summer', res_type: 1,"
                + " res_url: 'summer.mp4', audio_switch: 3, width: 720, height: 1280, dailycount: 2,"
                + " totalcount: 10, endtime: " + (now + 3600) + ", play: {action_type: 1,"
                + " btn_url: 'play.png', deeplink: 'sweetface://main', width: 200, height: 80}}]}}}}");
        HttpSceneGlobalConfig config = new HttpSceneGlobalConfig();
        // mType is private, so it is set through reflection before onSuccess, which reads it while
        // handling the response; the test depends on the value 4 leading to the recommendation
        // being stored.
        Field type = HttpSceneGlobalConfig.class.getDeclaredField("mType");
        type.setAccessible(true);
        type.setInt(config, 4);
        // onSuccess parses and stores the entry that getRecommendDataList returns below.
        config.onSuccess(null, response);

        // not shown before its files are downloaded
        assertEquals(null, RecommendHelper.getRecommendToShow(null));
        RecommendData stored = RecommendHelper.getRecommendDataList().get(0);
        // Empty files at the paths the helper checks are enough for getRecommendToShow to count
        // the entry's pictures as downloaded.
        new File(RecommendHelper.getRecommendDir()).mkdirs();
        new File(RecommendHelper.getBgPath(stored)).createNewFile();
        new File(RecommendHelper.getPlayButtonPath(stored.action)).createNewFile();
        RecommendHelper.downloadingUrls.clear(); // as their downloads' callbacks leave it
        RecommendData data = RecommendHelper.getRecommendToShow(null);
        assertNotNull(data);

        // Robolectric's MediaPlayer needs media info for a data source before it can prepare it;
        // every source here gets an 8000 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(8000, 0));
        Intent intent = new Intent(app, RecommendActivity.class).putExtra("recommend_data", data);
        // setup runs create, start, post-create, resume and visible, so the page is resumed, and
        // the player starts only once the page resumes.
        ActivityController<RecommendActivity> controller = Robolectric.buildActivity(RecommendActivity.class, intent).setup();
        RecommendActivity page = controller.get();
        assertEquals(View.VISIBLE, page.findViewById(R.id.iv_btn_sound).getVisibility());
        assertTrue(page.soundEnabled);
        // the player thread prepares the video and starts it when the page resumes
        AppStart.await(() -> page.player.mediaPlayer != null
                && shadowOf(page.player.mediaPlayer).getState() == ShadowMediaPlayer.State.STARTED);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(page.player.mediaPlayer).getState());

        // The button was configured with action_type 1 and a deeplink; the test checks only that
        // the tap finishes the page.
        page.findViewById(R.id.iv_btn_play).performClick();
        assertTrue(page.isFinishing());
        // Runs the rest of the lifecycle so the activity does not outlive the test.
        controller.pause().stop().destroy();
    }
}
