/*
 * Listens for the watcher's anchor view being drawn, then unregisters the watcher's stored draw
 * listener and tells the watcher's callback, if one is set.
 */
package com.sollanor.fuport.core.camera;

import android.view.ViewTreeObserver;

final class AnchorDrawListener implements ViewTreeObserver.OnDrawListener {
    final ViewLayoutWatcher owner;

    AnchorDrawListener(ViewLayoutWatcher host) {
        this.owner = host;
    }

    @Override
    public final void onDraw() {
        this.owner.mAnchorView.getViewTreeObserver().removeOnDrawListener(this.owner.drawListener);
        if (this.owner.callback != null) {
            this.owner.callback.onAnchorReady();
        }

    }
}
