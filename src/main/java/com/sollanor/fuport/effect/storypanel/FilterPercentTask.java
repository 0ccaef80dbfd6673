/*
 * Runnable that sets the panel's adjust bar to the current "filter" percent, as returned by the
 * panel's getAdjustPercent.
 */
package com.sollanor.fuport.effect.storypanel;

public final class FilterPercentTask implements Runnable {

    final StoryEffectPanel panel;

    public FilterPercentTask(StoryEffectPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void run() {
        this.panel.adjustBar.setPercent(this.panel.getAdjustPercent("filter"));
    }
}
