/*
 * Wraps a listener so it fires only on the first visible notification and then removes itself;
 * hidden notifications are ignored.
 */
package com.sollanor.fuport.uimodule.activity;

public final class SelfRemovingVisibilityListener implements UiFragment.VisibilityListener {
    final UiFragment fragment;
    final UiFragment.VisibilityListener delegate;

    public SelfRemovingVisibilityListener(UiFragment fragment, UiFragment.VisibilityListener listener) {
        this.fragment = fragment;
        this.delegate = listener;
    }

    @Override
    public final void onVisibilityChanged(boolean visible) {
        if (visible) {
            delegate.onVisibilityChanged(true);
            // Removing itself during notification works because the list is a
            // CopyOnWriteArrayList.
            fragment.visibilityListeners.remove(this);
        }
    }
}
