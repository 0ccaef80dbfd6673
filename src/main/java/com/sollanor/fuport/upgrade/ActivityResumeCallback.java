/*
 * Drives the upgrade check from activity resumes. Each resume posts work to the main-thread
 * handler held by the shared UpgradeManager, and that work only logs a tracked event until the
 * manager's initialized flag is set. Once initialized, and when UpgradeInfoManager's network and
 * throttle checks allow it, a background task fetches upgrade info, hands it to the dialog
 * controller and decides whether to start an APK download. Forced upgrades download on any
 * available network, while others wait for a connected wifi network. The task runs on the
 * configured executor when there is one, otherwise on TaskRunner's network pool.
 */
package com.sollanor.fuport.upgrade;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.lm.components.thread.task.TaskRunner;
import com.lm.components.thread.thread.TaskType;

import java.util.HashMap;
import java.util.Map;

public final class ActivityResumeCallback implements Application.ActivityLifecycleCallbacks {

    final UpgradeManager manager;
    final UpgradeConfig config;

    public ActivityResumeCallback(UpgradeManager manager, final UpgradeConfig config) {
        this.manager = manager;
        this.config = config;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(final Activity activity) {
        // The handler is created lazily on the main looper and stored on the manager, so later
        // resumes reuse it.
        if(manager.handler == null){
            manager.handler = new Handler(Looper.getMainLooper());
        }

        // Posting moves the check to a later main-loop turn instead of running it inside the
        // lifecycle callback.
        manager.handler.post(new Runnable() {
            @Override
            public void run() {
                if(!manager.initialized){
                    Map<String, String> params = new HashMap<>(1);
                    // The resumed activity's simple class name is recorded, so the event shows
                    // which screen resumed before initialization.
                    params.put("activity", activity.getClass().getSimpleName());
                    UpgradeLog.trackEvent("upgrade_check_info_not_init", params);

                    return;
                }

                // This check runs on the main thread, and requestUpgradeInfo repeats it on the
                // background thread before any network call.
                if(manager.upgradeInfoManager.canRequestUpgradeInfo()){
                    Runnable task = new Runnable() {
                        @Override
                        public void run() {
                            manager.upgradeInfoManager.requestUpgradeInfo();
                            // The controller gets the newly fetched info before the show-dialog
                            // and downloaded-APK checks read their state.
                            manager.dialogController.setUpgradeInfo(manager.upgradeInfoManager.getUpgradeInfo());

                            boolean needShowDialog = manager.upgradeInfoManager.needShowUpgradeDialog();
                            boolean hasDownloadApk = manager.dialogController.hasDownloadedApk();

                            // A download starts only when the dialog would be shown and no APK is
                            // downloaded yet; otherwise only a debug line is logged.
                            if(needShowDialog && !hasDownloadApk){
                                // Forced upgrades skip the wifi requirement; a forced upgrade with
                                // no network falls through to the wifi test below.
                                if(manager.upgradeInfoManager.isForceUpgrade() && NetworkUtils.isNetworkAvailable(config.application)){
                                    manager.dialogController.downloadApk();
                                }else{
                                    // otherwise download only over a connected wifi
                                    ConnectivityManager connectivityManager = (ConnectivityManager) config.application.getSystemService(Context.CONNECTIVITY_SERVICE);
                                    boolean wifiConnected = false;
                                    if(connectivityManager != null){
                                        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                                        if(activeNetworkInfo != null && activeNetworkInfo.isAvailable()){
                                            NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                                            if(wifiInfo != null){
                                                NetworkInfo.State state = wifiInfo.getState();
                                                if(state != null && state == NetworkInfo.State.CONNECTED){
                                                    wifiConnected = true;
                                                }
                                            }
                                        }
                                    }
                                    if(wifiConnected){
                                        manager.dialogController.downloadApk();
                                    }
                                }
                            }else{
                                UpgradeLog.debug("UpgradeManager", "update info end , needShowDialog = " + needShowDialog + ",hasDownloadApk=" + hasDownloadApk);
                            }
                        }
                    };
                    // A configured executor takes priority, and the return keeps the task from
                    // also running on TaskRunner.
                    if(config.taskExecutor != null){
                        config.taskExecutor.post(task);
                        return;
                    }
                    TaskRunner.execute(task, "NetworkUtil-postTask", TaskType.NETWORK);
                }
            }
        });
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
