/*
 * Keeps the list of recent active days that ScoreGuideManager.checkScoreGuide reads. init
 * subscribes to app foreground changes on the main thread. Each switch to the foreground posts
 * work to a thread pool, but only while the user has neither scored nor cancelled twice. That work
 * appends today's start-of-day time to a comma-separated setting, dropping the oldest entry once
 * three are stored. lastActiveDay holds the last recorded day, so later foregrounds on the same
 * day skip the settings read.
 */
package com.sollanor.fuport.business.guidance;

import android.text.TextUtils;

import com.sollanor.fuport.common.storage.SettingsStore;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.ltcommon.util.AppLifecycle;
import com.lm.components.threadpool.ThreadPools;
import com.lm.components.utils.DirUtils;

import java.util.Date;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public final class ScoreGuideWatcher {
    /**
     * Zero until the first day is recorded in this process, so that first foreground always checks
     * the stored list.
     */
    static long lastActiveDay;
    private static ScoreGuideWatcher instance;
    private Disposable disposable;

    /**
     * Creates the instance on the first call and returns it afterwards.
     */
    public static ScoreGuideWatcher getInstance() {
        if (instance == null) {
            instance = new ScoreGuideWatcher();
        }
        return instance;
    }

    public final void init() {
        // Disposes of any earlier subscription, so calling init again does not leave two
        // subscriptions running.
        if (this.disposable != null) {
            this.disposable.dispose();
            this.disposable = null;
        }
        this.disposable = AppLifecycle.INSTANCE.getForegroundSubject().observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
            @Override
            public final void accept(Boolean bool) throws Exception {
                // Only switches to the foreground (true) are recorded; false is ignored.
                if (bool.booleanValue()) {
                    // record today as an active day, keeping the last three
                    ThreadPools.post(new Runnable() {
                        @Override
                        public final void run() {
                            // Uses the same gate as checkScoreGuide, so nothing is stored once the
                            // prompt can no longer appear.
                            if (SettingsStore.CameraPrefs.INSTANCE.getInt("sys_already_scored", 0) != 1 && SettingsStore.CameraPrefs.INSTANCE.getInt("sys_score_guide_cancel_times", 0) < 2) {
                                long startOfDay = DirUtils.startOfDay(new Date());
                                if (ScoreGuideWatcher.lastActiveDay != startOfDay) {
                                    String valueOf = String.valueOf(startOfDay);
                                    String str = SettingsStore.CameraPrefs.INSTANCE.get("sys_daily_active_time");
                                    // An empty or missing list starts with today alone.
                                    if (TextUtils.isEmpty(str)) {
                                        SettingsStore.CameraPrefs.INSTANCE.setString("sys_daily_active_time", valueOf);
                                    } else if (!str.contains(valueOf)) {
                                        // With fewer than three entries, today is appended; for
                                        // example "A,B" becomes "A,B,T".
                                        if (str.split(",").length < 3) {
                                            StringBuilder sb = new StringBuilder();
                                            sb.append(str);
                                            sb.append(",");
                                            sb.append(valueOf);
                                            valueOf = sb.toString();
                                        } else {
                                            // With three entries, everything up to the first comma
                                            // (the oldest day) is dropped and today appended; for
                                            // example "A,B,C" becomes "B,C,T".
                                            StringBuilder sb = new StringBuilder();
                                            sb.append(str.substring(str.indexOf(",") + 1, str.length()));
                                            sb.append(",");
                                            sb.append(valueOf);
                                            valueOf = sb.toString();
                                        }
                                        SettingsStore.CameraPrefs.INSTANCE.setString("sys_daily_active_time", valueOf);
                                    } else {
                                        // Today is already listed, so the setting is left as it is
                                        // and valueOf is used only for the log.
                                        valueOf = str;
                                    }
                                    StringBuilder sb = new StringBuilder();
                                    sb.append("dailyActiveTime = ");
                                    sb.append(valueOf);
                                    Logger.d("ScoreGuide", sb.toString());
                                    // Set on every path through this block, so later foregrounds
                                    // today skip the work.
                                    ScoreGuideWatcher.lastActiveDay = startOfDay;
                                }
                            }
                        }
                    }, "score-guide-foreground");
                }
            }
        });
    }
}
