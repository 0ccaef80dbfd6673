/*
 * Bridges download callbacks to the shared static state in AppUpgradeUtils. Success and failure
 * both clear the downloading flag, report to the single registered UpgradeListener, and then drop
 * that listener so it hears only one download. Progress is forwarded without clearing anything. On
 * success with warnType 1 and non-empty content, it records upgrade state 1 and posts an
 * UpdateResultEvent carrying the content.
 */
package com.sollanor.fuport.upgrade;

import android.text.TextUtils;

import com.sollanor.fuport.common.events.UpdateResultEvent;
import com.lemon.faceu.sdk.utils.Logger;
import com.lm.components.thread.event.EventBus;

public final class AppUpgradeDownloadListener implements UpgradeDownloadListener {
    private static final String TAG = "AppUpgradeUtils";
    final UpgradeResponse upgradeResponse;
    final String content;

    public AppUpgradeDownloadListener(UpgradeResponse upgradeResponse, String content) {
        this.upgradeResponse = upgradeResponse;
        this.content = content;
    }

    @Override
    public final void onSuccess(String url) {
        // Cleared before any listener call, so the flag is reset even if a listener callback
        // throws.
        AppUpgradeUtils.downloading.set(false);
        Logger.d(TAG, "onSuccess url = %s", url);
        if (AppUpgradeUtils.listener != null) {
            AppUpgradeUtils.listener.onFinished(true);
            // Progress is forced to 1.0 after onFinished(true), so a listener ends at completion
            // even if the last reported chunk was below 1.
            AppUpgradeUtils.listener.onProgress(1.0f);
            AppUpgradeUtils.listener = null;
        }
        // Only warnType 1 posts the event; warnType 2 is what isForceUpdate treats as forced, and
        // it gets no event here.
        boolean realUpdate = (upgradeResponse != null && upgradeResponse.warnType == 1);
        if (realUpdate && !TextUtils.isEmpty(content)) {
            AppUpgradeUtils.setUpgradeState(1);
            Logger.d(TAG, "send upgrade event content = %s", content);
            UpdateResultEvent event = new UpdateResultEvent();
            event.resultCode = 2;
            event.result = content;
            EventBus.Holder.instance.post(event);
        }
    }

    @Override
    public final void onProgress(float precent) {
        Logger.d(TAG, "precent = %.2f", precent);
        if (AppUpgradeUtils.listener != null) {
            AppUpgradeUtils.listener.onProgress(precent);
        }
    }

    @Override
    public final void onFailed(String url) {
        // Failure reports onFinished(false) and posts no event, leaving the stored upgrade state
        // untouched.
        AppUpgradeUtils.downloading.set(false);
        Logger.d(TAG, "onFailed url = %s", url);
        if (AppUpgradeUtils.listener != null) {
            AppUpgradeUtils.listener.onFinished(false);
            AppUpgradeUtils.listener = null;
        }
    }
}
