/*
 * Runnable that asks the view to show the recommendation tab for the stored source and group, then
 * opens the panel only when the view ends up marked showing.
 */
package com.sollanor.fuport.effect.panel.recommend;

public final class ShowRecommendTask implements Runnable {
    final long groupId;
    final long sourceId;
    final MultiEffectRecommendView view;

    public ShowRecommendTask(MultiEffectRecommendView view, long sourceId, long groupId) {
        this.view = view;
        this.sourceId = sourceId;
        this.groupId = groupId;
    }

    @Override
    public final void run() {
        if (this.view.tabButton != null) {
            this.view.showRecommend(true, sourceId, groupId);
            if (this.view.showing) {
                this.view.showPanel();
            }
        }
    }
}
