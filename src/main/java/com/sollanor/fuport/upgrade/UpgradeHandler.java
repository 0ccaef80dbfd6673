/*
 * Abstract hook that downloads an APK from a URL to a file path and reports through an
 * UpgradeDownloadListener.
 */
package com.sollanor.fuport.upgrade;

import androidx.annotation.NonNull;

public abstract class UpgradeHandler {
    /**
     * 下载apk
     *
     * @param url         url
     * @param filePath    apk存储路径
     * @param downloadApk 下载监听器
     */
    public abstract void download(@NonNull String url, @NonNull String filePath, @NonNull UpgradeDownloadListener downloadApk);
}
