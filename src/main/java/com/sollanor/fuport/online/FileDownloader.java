package com.sollanor.fuport.online;

/**
 * Starts a download for the chosen audio, reporting progress through the listener.
 */
public interface FileDownloader {
    void download(String url, String path, DownloadProgressListener listener);
}
