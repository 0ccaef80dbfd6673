/*
 * Runnable that puts a new channel list into a CategoryTabAdapter, recounts its items from the
 * list size and refreshes every tab.
 */
package com.sollanor.fuport.online;

import java.util.List;

final class ChannelListUpdater implements Runnable {
    final CategoryTabAdapter adapter;
    final List items;

    ChannelListUpdater(CategoryTabAdapter adapter, List items) {
        this.adapter = adapter;
        this.items = items;
    }

    @Override
    public final void run() {
        adapter.channels = items;
        adapter.mItemCount = adapter.channels.size();
        adapter.notifyDataSetChanged();
    }
}
