/*
 * Listens for a global layout pass on the watcher's anchor view and only unregisters the watcher's
 * stored global-layout listener; it tells no callback.
 */
package com.sollanor.fuport.core.camera;

import android.view.ViewTreeObserver;

final class AnchorGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final ViewLayoutWatcher owner;

    AnchorGlobalLayoutListener(ViewLayoutWatcher host) {
        this.owner = host;
    }

    @Override
    public final void onGlobalLayout() {
        this.owner.mAnchorView.getViewTreeObserver().removeOnGlobalLayoutListener(this.owner.mOnGlobalLayoutListener);
    }
}
