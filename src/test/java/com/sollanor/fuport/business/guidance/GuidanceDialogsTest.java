/*
 * Two separate dialog flows. The rating test seeds three active days ending today and eight
 * picture saves, then runs ScoreGuideManager's check. It expects a ScoreGuideDialog shown, today
 * stored as its last show time, and its OK button storing the scored flag and closing it. The
 * login test wires a LoginGuideDialog's dismiss to ForceLoginManager through GuideDismissListener.
 * It checks that the close button ends the manager's showing state and reaches its listener.
 */
package com.sollanor.fuport.business.guidance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.sollanor.fuport.common.appstate.FuCore;
import com.sollanor.fuport.common.storage.SettingsStore;
import com.sollanor.fuport.facade.R;
import com.lm.components.utils.DirUtils;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

// Guidance dialogs: the rating prompt after a week of use, and the forced-login guide closed by its button.
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GuidanceDialogsTest {

    @Test
    public void ratingPromptShowsAfterSevenSavesOnThreeDaysOfOneWeekAndRateIsRemembered() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Sets FuCore's static context directly instead of calling init.
        FuCore.mContext = activity.getApplicationContext();
        long today = DirUtils.startOfDay(new Date());
        // startOfDay gives today's midnight in ms. The list holds two days ago, yesterday and
        // today, each 86400000 ms apart and comma separated.
        SettingsStore.CameraPrefs.INSTANCE.setString("sys_daily_active_time",
                (today - 2 * 86400000L) + "," + (today - 86400000L) + "," + today);
        // Eight saves, one more than the seven in the test name.
        for (int i = 0; i < 8; i++) {
            ScoreGuideManager.incrementPictureSaveTimes();
        }

        new ScoreGuideManager(activity).checkScoreGuide();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ScoreGuideDialog && dialog.isShowing());
        // The stored show time is today's start of day, not the current time.
        assertEquals(today, SettingsStore.CameraPrefs.INSTANCE.getLong("sys_score_guide_last_show_time", 0));
        dialog.findViewById(R.id.btn_confirm_dialog_ok).performClick();
        // Clicking OK stores 1 under sys_already_scored.
        assertEquals(1, SettingsStore.CameraPrefs.INSTANCE.getInt("sys_already_scored", 0));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void loginGuideClosesOnItsCloseButtonAndTellsTheManager() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ForceLoginManager manager = new ForceLoginManager();
        // An array, so the anonymous listener can set a value the test reads.
        final boolean[] dismissed = {false};
        manager.setListener(new ForceLoginManager.ForceLoginListener() {
            public void onForceLoginChanged(boolean force) { }
            public void onGuideDismissed(boolean force) { dismissed[0] = true; }
        });
        LoginGuideDialog dialog = new LoginGuideDialog(activity);
        dialog.setOnDismissListener(new ForceLoginManager.GuideDismissListener(manager));
        // Marked showing first, so its later false value shows the dismiss path cleared it.
        manager.setShowing(true);
        dialog.show();

        dialog.findViewById(R.id.btnClose).performClick();
        // Runs any work queued on the main looper by the click before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isShowing());
        assertFalse(manager.getShowing());
        assertTrue(dismissed[0]);
    }
}
