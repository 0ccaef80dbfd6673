/*
 * Runnable that marks one song as downloaded (state 2) in an adapter's downloadStates and redraws
 * the whole list, without touching its play state.
 */
package com.sollanor.fuport.online;

final class MarkDownloadedRunnable implements Runnable {
    final OnlineAudioAdapter adapter;
    final int songId;

    MarkDownloadedRunnable(OnlineAudioAdapter adapter, int songId) {
        this.adapter = adapter;
        this.songId = songId;
    }

    @Override
    public final void run() {
        // Keyed by song id, like every other downloadStates entry.
        adapter.downloadStates.put(this.songId, 2);
        adapter.notifyDataSetChanged();
    }
}
