/*
 * Listens for the next pre-draw of the watcher's anchor view, unregisters the watcher's stored
 * pre-draw listener and tells the callback if set. It returns true, so the draw goes ahead.
 */
package com.sollanor.fuport.core.camera;

import android.view.ViewTreeObserver;

final class AnchorPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    final ViewLayoutWatcher owner;

    AnchorPreDrawListener(ViewLayoutWatcher host) {
        this.owner = host;
    }

    @Override
    public final boolean onPreDraw() {
        this.owner.mAnchorView.getViewTreeObserver().removeOnPreDrawListener(this.owner.mOnPreDrawListener);
        if (this.owner.callback != null) {
            this.owner.callback.onAnchorReady();
        }

        return true;
    }
}
