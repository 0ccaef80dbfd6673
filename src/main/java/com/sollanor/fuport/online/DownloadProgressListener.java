/*
 * Download callbacks: a progress fraction, success with URL and path, or failure with URL.
 */
package com.sollanor.fuport.online;

public interface DownloadProgressListener {
    void onProgress(float progress);

    void onSuccess(String url, String path);

    void onFailed(String url);
}
