package com.sollanor.fuport.online;

public final class AppContext2 {

    public static AppContext2 instance = new AppContext2();

    public MusicDownloadListener listener;

    public final FileDownloader getListener() {
        return this.listener;
    }

    public static AppContext2 getInstance() {
        return instance;
    }

    public final void setListener(MusicDownloadListener musicDownloadListener) {
        this.listener = musicDownloadListener;
    }

    /**
     * Clears only if the caller still owns the slot, so a newer listener stays registered.
     */
    public final void clearListener(MusicDownloadListener musicDownloadListener) {
        if (musicDownloadListener == this.listener) {
            this.listener = null;
        }
    }
}
