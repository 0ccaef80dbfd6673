package com.sollanor.fuport.online;

/**
 * The music downloader that a page registers with MusicDownloadListenerHolder.
 */
public interface MusicDownloadListener extends FileDownloader {
}
