/*
 * Installs the handler the upgrade module uses for downloads. Each request becomes a
 * DownloadService download, and the download callbacks are reduced to URL-based calls and a
 * progress fraction.
 */
package com.sollanor.fuport.core.launch.init;

import android.content.Context;

import androidx.annotation.NonNull;

import com.sollanor.fuport.upgrade.AppUpgradeUtils;
import com.sollanor.fuport.upgrade.UpgradeDownloadListener;
import com.sollanor.fuport.upgrade.UpgradeHandler;
import com.lm.components.download.DownloadListener;
import com.lm.components.download.DownloadService;
import com.lm.components.download.DownloadTask;

public final class UpgradeInit extends ModuleInit {
    @Override
    protected void onInit(Context context) {

        // Routes every upgrade download through the download component. Its callbacks are adapted
        // to UpgradeDownloadListener.
        AppUpgradeUtils.downloadHandler = new UpgradeHandler() {
            @Override
            public void download(@NonNull String url, @NonNull String savePath, @NonNull final UpgradeDownloadListener listener) {
                DownloadListener downloadListener = new DownloadListener() {
                    @Override
                    public void onFailed(DownloadTask task, Exception e) {
                        // The exception is dropped; the upgrade listener only receives the task
                        // URL.
                        listener.onFailed(task.getUrl());
                    }

                    @Override
                    public void onSuccess(DownloadTask task) {
                        String taskUrl = task.getUrl();
                        task.getFile().getAbsolutePath();
                        listener.onSuccess(taskUrl);
                    }

                    @Override
                    public void onProgress(DownloadTask task, int progress) {
                        // Integer percent becomes a 0–1 fraction: 45 gives 0.45. Dividing by 100.0
                        // keeps the decimals, where integer division would give 0.
                        listener.onProgress((float) (progress / 100.0));
                    }
                };

                // Every upgrade download uses the context passed to onInit, captured by this
                // anonymous class.
                DownloadService.Holder.INSTANCE.download(context, url, savePath, downloadListener);
            }
        };
    }
}
