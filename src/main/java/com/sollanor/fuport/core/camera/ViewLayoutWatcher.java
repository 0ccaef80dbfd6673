/*
 * Holds an anchor view, three tree-observer listeners and an optional callback. The listener
 * classes read these fields to unregister themselves and report that the anchor is ready.
 */
package com.sollanor.fuport.core.camera;

import android.view.View;
import android.view.ViewTreeObserver;

public final class ViewLayoutWatcher {
    View mAnchorView;
    ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener;
    ViewTreeObserver.OnDrawListener drawListener;
    ViewTreeObserver.OnPreDrawListener mOnPreDrawListener;
    ViewLayoutWatcher.Callback2 callback;

    interface Callback2 {
        void onAnchorReady();
    }
}
