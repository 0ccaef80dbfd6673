package com.sollanor.fuport.online;

/**
 * The music downloader that a page registers with AppContext2.
 */
public interface MusicDownloadListener extends FileDownloader {
}
