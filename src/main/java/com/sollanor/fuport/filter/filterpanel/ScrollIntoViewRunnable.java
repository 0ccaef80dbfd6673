/*
 * Runnable that jumps the content bar to the given position with a 100dp offset, using the bar's
 * posted scroll. It does so only when that position isn't fully visible or no item is fully
 * visible, and does nothing without a context or layout manager.
 */
package com.sollanor.fuport.filter.filterpanel;

import com.lm.components.utils.DisplayUtils;

public final class ScrollIntoViewRunnable implements Runnable {
    final FilterPanelContentBar bar;
    final int position;

    public ScrollIntoViewRunnable(FilterPanelContentBar bar, int position) {
        this.bar = bar;
        this.position = position;
    }

    @Override
    public final void run() {
        if (bar.mContext != null && bar.layoutManager != null) {
            int first = bar.layoutManager.findFirstCompletelyVisibleItemPosition();
            int last = bar.layoutManager.findLastCompletelyVisibleItemPosition();
            if (first < 0 || last < 0 || position < first || position > last) {
                bar.scrollToPositionWithOffset(position, DisplayUtils.dpToPx(100.0f));
            }
        }
    }
}
