package com.sollanor.fuport.online;

/**
 * Marks a download state as downloaded and refreshes the whole list.
 */
final class MarkDownloadedRunnable implements Runnable {
    final OnlineAudioAdapter adapter;
    final int position;

    MarkDownloadedRunnable(OnlineAudioAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void run() {
        // The key is the row position, while every other downloadStates key is a song id.
        adapter.downloadStates.put(this.position, 2);
        adapter.notifyDataSetChanged();
    }
}
