/*
 * Each test starts from a fixed state: the scored flag and cancel count at zero, the active-day
 * list at 1,2,3, and the watcher's static lastActiveDay reset. The watcher is then initialised.
 * The helper fakes a switch to the foreground through AppLifecycle's foreground subject and polls
 * the stored list until it changes or about 5 s pass. In the unchanged case it therefore waits the
 * full time.
 */
package com.sollanor.fuport.business.guidance;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.lemon.ltcommon.util.AppLifecycle;
import com.lm.components.utils.DirUtils;
import com.sollanor.fuport.common.appstate.FuCore;
import com.sollanor.fuport.common.storage.SettingsStore;

import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// Rate-the-app prompt: each day the app comes to the foreground counts as an active day.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScoreGuideWatcherTest {

    private SettingsStore prefs;

    @Before
    public void setUp() {
        FuCore.mContext = RuntimeEnvironment.getApplication();
        prefs = SettingsStore.getInstance();
        prefs.setInt("sys_already_scored", 0);
        prefs.setInt("sys_score_guide_cancel_times", 0);
        prefs.setString("sys_daily_active_time", "1,2,3");
        // Static, so it is reset here to keep a day recorded in one test from reaching the next.
        ScoreGuideWatcher.lastActiveDay = 0;
        ScoreGuideWatcher.getInstance().init();
    }

    private String activeDaysAfterForeground() throws InterruptedException {
        // false then true gives the subject a switch into the foreground.
        AppLifecycle.INSTANCE.getForegroundSubject().onNext(false);
        AppLifecycle.INSTANCE.getForegroundSubject().onNext(true);
        shadowOf(Looper.getMainLooper()).idle();
        // the days are written on a pool thread
        for (int i = 0; i < 250 && "1,2,3".equals(prefs.get("sys_daily_active_time")); i++) {
            Thread.sleep(20);
        }
        return prefs.get("sys_daily_active_time");
    }

    @Test
    public void foregroundRecordsTodayKeepingTheLastThreeDays() throws InterruptedException {
        String today = String.valueOf(DirUtils.startOfDay(new Date()));
        // The oldest day drops out and today's start of day is appended, so 1,2,3 becomes
        // 2,3,today.
        assertEquals("2,3," + today, activeDaysAfterForeground());
    }

    @Test
    public void nothingIsRecordedOnceTheAppWasScored() throws InterruptedException {
        prefs.setInt("sys_already_scored", 1);
        // With the scored flag at 1 the list stays exactly as set.
        assertEquals("1,2,3", activeDaysAfterForeground());
    }
}
