/*
 * A single shared slot, reached through getInstance, for the current music download listener.
 * setListener replaces any earlier listener, and clearListener empties the slot only for its
 * owner.
 */
package com.sollanor.fuport.online;

public final class MusicDownloadListenerHolder {

    public static MusicDownloadListenerHolder instance = new MusicDownloadListenerHolder();

    public MusicDownloadListener listener;

    public final FileDownloader getListener() {
        return this.listener;
    }

    public static MusicDownloadListenerHolder getInstance() {
        return instance;
    }

    public final void setListener(MusicDownloadListener musicDownloadListener) {
        this.listener = musicDownloadListener;
    }

    /**
     * Clears only if the caller still owns the slot, so a newer listener stays registered.
     */
    public final void clearListener(MusicDownloadListener musicDownloadListener) {
        // Compared by identity: an equal but different listener object does not clear the slot.
        if (musicDownloadListener == this.listener) {
            this.listener = null;
        }
    }
}
