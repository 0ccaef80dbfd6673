/*
 * Decides when to show the rating prompt and handles its three outcomes. incrementPictureSaveTimes
 * counts picture saves up to a cap of 7. checkScoreGuide shows the dialog only when all of these
 * hold: the user has not scored, has cancelled fewer than two times, has saved at least 7
 * pictures, 30 days have passed since the last show, and the stored active days span under a week.
 * Confirming opens the store page and marks the user as scored. The negative button counts a
 * cancel and opens a web page, and cancelling the dialog also counts a cancel. Each outcome
 * reports a click event.
 */
package com.sollanor.fuport.business.guidance;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.sollanor.fuport.common.storage.SettingsStore;
import com.sollanor.fuport.datareport.manager.StatsReporter;
import com.bytedance.service_jsbridge.JsBridgeService;
import com.lemon.faceu.sdk.utils.Logger;
import com.lm.components.utils.DirUtils;
import my.maya.android.sdk.service_seek.ServiceLocator;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

public final class ScoreGuideManager {
    /**
     * Must be an Activity, because showScoreGuide casts it to check isFinishing.
     */
    Context mContext;

    public ScoreGuideManager(Context context) {
        this.mContext = context;
    }

    /**
     * Counting stops at 7, the threshold checkScoreGuide needs, so later saves leave the stored
     * value unchanged.
     */
    public static void incrementPictureSaveTimes() {
        int i = SettingsStore.CameraPrefs.INSTANCE.getInt("sys_picture_save_times", 0);
        if (i < 7) {
            i++;
            SettingsStore.CameraPrefs.INSTANCE.setInt("sys_picture_save_times", i);
        }
    }

    public final void checkScoreGuide() {
        // 2592000000 ms is 30 days. The last show time is stored as a start-of-day value and
        // compared with today's start of day, so the gap counts whole days. Before the first show
        // the stored value is 0, so this condition passes.
        if (SettingsStore.CameraPrefs.INSTANCE.getInt("sys_already_scored", 0) != 1 && SettingsStore.CameraPrefs.INSTANCE.getInt("sys_score_guide_cancel_times", 0) < 2 && SettingsStore.CameraPrefs.INSTANCE.getInt("sys_picture_save_times", 0) >= 7 && DirUtils.startOfDay(new Date()) - SettingsStore.CameraPrefs.INSTANCE.getLong("sys_score_guide_last_show_time", 0) >= 2592000000L) {
            // A comma-separated list of start-of-day times written by ScoreGuideWatcher, holding
            // at most three entries.
            String string = SettingsStore.CameraPrefs.INSTANCE.get("sys_daily_active_time");
            if (!TextUtils.isEmpty(string)) {
                String[] split = string.split(",");
                if (split.length >= 3) {
                    // The entries are sorted as strings, so split[0] is the earliest and split[2]
                    // the latest when all entries have the same number of digits.
                    Arrays.sort(split);
                    // A non-numeric entry makes parseLong throw a NumberFormatException out of
                    // checkScoreGuide.
                    long parseLong = Long.parseLong(split[0]);
                    // the last three active days must lie within one week
                    if (Long.parseLong(split[2]) - parseLong < 604800000L) {
                        showScoreGuide();
                        Logger.d("ScoreGuide", "show dialog--------");
                    }
                }
            }
        }
    }

    private void showScoreGuide() {
        // No dialog is created for an activity that is already finishing.
        if (!((Activity) this.mContext).isFinishing()) {
            final ScoreGuideDialog scoreGuideDialog = new ScoreGuideDialog(this.mContext);
            scoreGuideDialog.positiveListener = new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialogInterface, int i) {
                    Context context = ScoreGuideManager.this.mContext;
                    // open the app's store page
                    try {
                        Uri uri = Uri.parse("market://details?id=com.example.app");
                        Intent intent = new Intent("android.intent.action.VIEW", uri);
                        if (!TextUtils.isEmpty(null)) {
                            intent.setPackage(null);
                        }
                        // FLAG_ACTIVITY_NEW_TASK lets startActivity run from this context.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    } catch (Exception e) {
                        if ("com.android.vending".equals(null)) {
                            try {
                                Uri uri = Uri.parse("http://play.google.com/store/apps/details?id=com.example.app");
                                Intent intent = new Intent("android.intent.action.VIEW", uri);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                            } catch (Exception ignored) {
                            }
                        }
                        Logger.e("ScoreGuide", "error at launchAppDetail :" + e.getMessage());
                    }
                    // The user is marked as scored even when the store launch threw, so neither
                    // checkScoreGuide nor the watcher acts again.
                    SettingsStore.CameraPrefs.INSTANCE.setInt("sys_already_scored", 1);
                    scoreGuideDialog.dismiss();
                    HashMap hashMap = new HashMap();
                    hashMap.put("click_type", "score");
                    StatsReporter.reportEvent("click_store_ratings_popup", hashMap);
                }
            };
            scoreGuideDialog.negativeListener = new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialogInterface, int i) {
                    // Together with the cancel listener, two cancels stop the prompt for good,
                    // because checkScoreGuide requires fewer than 2.
                    SettingsStore.CameraPrefs.INSTANCE.setInt("sys_score_guide_cancel_times", SettingsStore.CameraPrefs.INSTANCE.getInt("sys_score_guide_cancel_times", 0) + 1);
                    // Opens a web page whose address is read from the settings store.
                    ServiceLocator.getService(JsBridgeService.class).openWebPage(ScoreGuideManager.this.mContext, SettingsStore.CameraPrefs.INSTANCE.getString(21011));
                    scoreGuideDialog.dismiss();
                    HashMap hashMap = new HashMap();
                    hashMap.put("click_type", "feedback");
                    StatsReporter.reportEvent("click_store_ratings_popup", hashMap);
                }
            };
            // The buttons call dismiss rather than cancel, so this listener does not count their
            // clicks a second time.
            scoreGuideDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public final void onCancel(DialogInterface dialogInterface) {
                    SettingsStore.CameraPrefs.INSTANCE.setInt("sys_score_guide_cancel_times", SettingsStore.CameraPrefs.INSTANCE.getInt("sys_score_guide_cancel_times", 0) + 1);
                    HashMap hashMap = new HashMap();
                    hashMap.put("click_type", "cancel");
                    StatsReporter.reportEvent("click_store_ratings_popup", hashMap);
                }
            });
            scoreGuideDialog.show();
            // The show time is recorded after show() so that the 30-day gap restarts from today's
            // start of day.
            SettingsStore.CameraPrefs.INSTANCE.setLong("sys_score_guide_last_show_time", DirUtils.startOfDay(new Date()));
            StatsReporter.reportEvent("show_store_ratings_popup", null);
        }
    }
}
