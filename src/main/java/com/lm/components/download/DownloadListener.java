/*
 * Each method does nothing unless overridden; onProgress comes only when the body length is known,
 * and onSuccess or onFailed ends the download.
 */
package com.lm.components.download;

/**
 * Callbacks of one {@link DownloadService} download; progress is a percentage (0-100).
 */
public abstract class DownloadListener {

    public void onProgress(DownloadTask task, int progress) {
    }

    public void onSuccess(DownloadTask task) {
    }

    public void onFailed(DownloadTask task, Exception e) {
    }
}
