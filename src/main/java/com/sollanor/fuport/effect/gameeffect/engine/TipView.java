/*
 * Holds the tip's container and text view and removes the text on dismiss; the runnable lets a
 * Handler perform that removal later.
 */
package com.sollanor.fuport.effect.gameeffect.engine;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 提示框视图控件
 */
final class TipView {

    final Runnable mDismissRunnable = new Runnable() {
        @Override
        public void run() {
            TipView.this.dismiss();
        }
    };
    TextView tipText;
    FrameLayout container;

    /**
     * Does nothing when no text exists; otherwise it detaches the text and forgets it, so the next
     * trigger builds a new TextView.
     */
    final void dismiss() {
        if (null == tipText) {
            return;
        }
        removeFromParent(tipText);
        tipText = null;
    }

    private static void removeFromParent(final View view) {
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent == null) {
            return;
        }
        parent.removeView(view);
    }
}
