/*
 * Re-applies the filter button's theme with the light-icon flag the button already holds, so the
 * button draws whatever icon that theme gives.
 */
package com.sollanor.fuport.filter.view;

/**
 * Runs on the filter button after its dynamic icon's deep link was followed: the bitmap was
 * dropped, so the button shows its default icon again in the current theme.
 */
public final class FilterBtnViewRunnable implements Runnable {
    final FilterBtnView button;

    public FilterBtnViewRunnable(FilterBtnView button) {
        this.button = button;
    }

    @Override
    public final void run() {
        // Passes the button's own current flag back in, so the light or dark choice stays what it
        // was.
        button.applyTheme(button.useLightIcon);
    }
}
