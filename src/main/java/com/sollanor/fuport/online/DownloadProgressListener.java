package com.sollanor.fuport.online;

/**
 * Callbacks for one download: progress updates and a success or failure outcome.
 */
public interface DownloadProgressListener {
    void onProgress(float progress);

    void onDownloadSuccess(String id, String path);

    void onDownloadFailed(String message);
}
