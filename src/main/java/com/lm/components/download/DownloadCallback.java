/*
 * onSuccess comes from the downloader's onStart, after the file is written and copied;
 * DownloadService reports no progress to this type, and both methods do nothing unless overridden.
 */
package com.lm.components.download;

/**
 * Callbacks of a {@link DownloadService} download that wants the download's time and size.
 */
public abstract class DownloadCallback {

    public void onFailure(DownloadTask task, Exception e) {
    }

    /** The file is saved; downloadTime in milliseconds, fileSize in bytes. */
    public void onSuccess(long downloadTime, long fileSize) {
    }
}
