/*
 * Contract for handling a chosen song's id and path with progress reporting.
 */
package com.sollanor.fuport.online;

public interface FileDownloader {
    void onMusicSelected(String audioId, String path, DownloadProgressListener listener);
}
