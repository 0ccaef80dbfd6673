/*
 * Deferred task, posted by ManageAdapter after a filter is applied, that calls onItemClicked on
 * the adapter's manage callback.
 */
package com.sollanor.fuport.filter.filterpanel.manage;

final class CallbackRunnable implements Runnable {
    long filterId;
    ManageAdapter adapter;

    CallbackRunnable(ManageAdapter mngAdapter, long filterId) {
        this.adapter = mngAdapter;
        this.filterId = filterId;
    }

    @Override
    public final void run() {
        adapter.manageCallback.onItemClicked();
    }
}
