/*
 * Hooks the app's activity lifecycle into ActivityTracker and reacts to foreground and background
 * switches. Going to the foreground marks FuCore as foreground and, once storage exists, clears
 * notifications. Going to the background marks it background, broadcasts a GoBackgroundEvent and
 * posts a housekeeping task. That task prunes old log files at most once a day, sets a
 * first-launch marker and deletes a deprecated cache directory. Activity resume and pause are
 * forwarded to StatsReporter, and resume is also broadcast on the EventBus.
 */
package com.sollanor.fuport.core.launch.init;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;

import com.sollanor.fuport.common.appstate.ActivityTracker;
import com.sollanor.fuport.common.appstate.ActivityTrackerCallbacks;
import com.sollanor.fuport.common.appstate.FuCore;
import com.sollanor.fuport.common.events.GoBackgroundEvent;
import com.sollanor.fuport.common.events.OnActivityResumeEvent;
import com.sollanor.fuport.common.storage.SettingsStore;
import com.sollanor.fuport.common.storage.StorageManager;
import com.sollanor.fuport.contants.Constants;
import com.sollanor.fuport.datareport.manager.StatsReporter;
import com.sollanor.fuport.reserved.StartupTask;
import com.lemon.faceu.sdk.utils.LogFileUtils;
import com.lemon.faceu.sdk.utils.Logger;
import com.lm.components.thread.event.EventBus;
import com.lm.components.threadpool.ThreadPools;
import com.lm.components.utils.FileUtils;

import java.io.File;
import java.util.Date;

public final class LifecycleInit extends ModuleInit {
    @Override
    protected void onInit(final Context context) {
        ActivityTracker tracker = ActivityTracker.Holder.INSTANCE;
        Application application = (Application) context.getApplicationContext();
        // The platform lifecycle callbacks feed the tracker, which drives the listener registered
        // next.
        application.registerActivityLifecycleCallbacks(new ActivityTrackerCallbacks(tracker));
        ActivityTracker.Holder.INSTANCE.addForegroundListener(new ActivityTracker.ForegroundListener() {
            @Override
            public void onForeground() {
                // FuCore.instance must exist before the first foreground switch, because there is
                // no null check here.
                FuCore.instance.appForeground = true;
                if (StorageManager.InstanceHolder.INSTANCE != null) {
                    // cancelAll() removes every notification this app has posted, on each switch
                    // to the foreground once storage exists.
                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.cancelAll();
                }
            }

            @Override
            public void onBackground() {
                FuCore.instance.appForeground = false;
                // The event is dispatched before the housekeeping task is posted, so subscribers
                // hear about the switch without waiting for file work.
                EventBus.getInstance().dispatch(new GoBackgroundEvent());
                ThreadPools.post(new Runnable() {
                    @Override
                    public void run() {
                        new StartupTask();
                        String state = Environment.getExternalStorageState();
                        // Without mounted external storage, the task returns here. That also skips
                        // the first-launch marker and the cache-directory deletion below.
                        if (!state.equals(Environment.MEDIA_MOUNTED)) {
                            Logger.info("BackgroundTask", "sdcard is not mount");
                            return;
                        }
                        long lastTime = SettingsStore.CameraPrefs.INSTANCE.getLong(20020, 0L);
                        long kMaxStoreTime = 1000L * 3600 * 120;//5 days
                        // the log directory is checked at most once a day
                        if (System.currentTimeMillis() - lastTime > 86400000L) {
                            // The timestamp is saved before the scan. An interrupted scan is
                            // therefore not retried until a day has passed.
                            SettingsStore.CameraPrefs.INSTANCE.setLong(20020, System.currentTimeMillis());


                            File file = new File(Constants.LOG_DIR);
                            File[] fileList = file.listFiles();

                            // listFiles() returns null when the directory is missing or
                            // unreadable, and then nothing is deleted.
                            if (fileList != null) {
                                for (File f : fileList) {
                                    String logName = f.getName();
                                    // Matches names that start with "Fu" and end with ".flog", or
                                    // any name ending in ".xlog". A file whose date cannot be
                                    // parsed is skipped.
                                    if ((logName.startsWith("Fu") && logName.endsWith(".flog")) || logName.endsWith(".xlog")) {
                                        Date date = LogFileUtils.Parser.parseDate("Fu", logName);
                                        // kMaxStoreTime is 1000 × 3600 × 120 = 432,000,000 ms. A
                                        // log dated six days ago (144 h) is deleted, while one
                                        // dated four days ago (96 h) is kept.
                                        if (date != null && (System.currentTimeMillis() - date.getTime()) > kMaxStoreTime) {
                                            boolean isDelete = f.delete();
                                            Logger.debug("BackgroundTask", "delete log file %s, result: %b", logName, isDelete);
                                        }
                                    }
                                }
                            }
                        }

                        int first = SettingsStore.CameraPrefs.INSTANCE.getInt(13, 0);
                        // The marker moves from 0 to 1 once; later background switches only read
                        // it.
                        if (0 == first) {
                            Logger.debug("BackgroundTask", "first launch clear!");
                            SettingsStore.CameraPrefs.INSTANCE.setInt(13, 1);
                        }

                        FileUtils.safeDeleteFileOrDir(Constants.VOLATILE_CACHE_DEPRECATE_DIR);
                    }
                }, "background_check");


            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Resume is reported to stats before the resume event is broadcast.
                StatsReporter.onResume(activity);
                EventBus.getInstance().dispatch(new OnActivityResumeEvent(activity));
            }

            @Override
            public void onActivityPaused(Activity activity) {
                StatsReporter.onPause(activity);
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                super.onActivityCreated(activity, savedInstanceState);
            }
        });
    }
}
