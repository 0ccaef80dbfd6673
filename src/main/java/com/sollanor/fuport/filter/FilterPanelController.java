/*
 * Connects the filter panel data in FilterDataCenter to a FilterSelector and to an outside
 * FilterPanelListener. The constructor builds the selector for the "filter" category, if that
 * category exists, and selects the panel's saved filter. registerListeners must then be called to
 * hook panelListener and collectionListener into FilterDataCenter. When the panel reports a
 * preview change, the controller sends a FilterSwitchEvent with the filter's name and swipe
 * direction, tells the listener, and moves the selector's index. A user's pick flows back through
 * selectListener, which sets userSwitched and either persists or applies the filter.
 */
package com.sollanor.fuport.filter;

import com.sollanor.fuport.common.CallbackHolder.LongResultCallback;
import com.sollanor.fuport.common.effectstg.FilterInfo;
import com.sollanor.fuport.filter.data.FilterCategory;
import com.sollanor.fuport.filter.data.data.FilterDataCenter;
import com.sollanor.fuport.filter.event.FilterSwitchEvent;
import com.sollanor.fuport.filter.filterpanel.FilterPanelDataManager;
import com.sollanor.fuport.filter.filterpanel.FilterPanelRefreshListener;
import com.lm.components.thread.event.EventBus;
import com.lm.components.utils.DirUtils;

public final class FilterPanelController
{
    public FilterSelector selector;
    /**
     * Taken once at construction. When it is true, callbacks whose newMode is false are ignored.
     */
    boolean useSharedIndex = FilterDataCenter.getInstance().state.newMode;
    public FilterPanelRefreshListener panelListener = new FilterPanelRefreshListener()
    {
        @Override
        public final void onPanelRefresh(boolean newMode, int position, FilterInfo filterInfo, boolean isCollected, boolean forceRefresh, boolean forceScroll)
        {
            if (FilterPanelController.this.useSharedIndex && !newMode)
                return;
            if (!"filter".equals(filterInfo.getCategory()))
                return;

            if (FilterPanelController.this.selector != null)
            {
                if (forceRefresh)
                {
                    String displayName = filterInfo.getDisplayName();
                    boolean hasUserSwitched = FilterPanelController.this.userSwitched;
                    String subTitle = filterInfo.getFilterSubTitle();
                    if (!DirUtils.isEmptyString(displayName))
                    {
                        // i is still the old selection here. With i = 2, position 5 gives NEXT and
                        // position 1 gives PRE; equal positions also give PRE.
                        int i = FilterPanelController.this.selector.getSelectedIndex();
                        String direction = FilterSwitchEvent.DIRECTION_PRE;
                        if (position > i)
                            direction = FilterSwitchEvent.DIRECTION_NEXT;
                        if (hasUserSwitched)
                        {
                            // wrapping around either end of the list keeps the swipe direction
                            int j = -1 + FilterPanelController.this.selector.getFilterCount();
                            // With 6 filters j is 5, so a move from 0 to 5 gives PRE and a move
                            // from 5 to 0 gives NEXT. This check only runs once the user has made
                            // a selection.
                            if ((i == 0) && (position == j))
                                direction = FilterSwitchEvent.DIRECTION_PRE;
                            else if ((i == j) && (position == 0))
                                direction = FilterSwitchEvent.DIRECTION_NEXT;
                        }
                        FilterSwitchEvent event = new FilterSwitchEvent();
                        event.filterName = displayName;
                        event.direction = direction;
                        event.filterSubtitle = subTitle;
                        EventBus.Holder.instance.dispatch(event);
                    }
                }
                if (FilterPanelController.this.listener != null)
                {
                    // The listener gets the old selected index, because setSelectedIndex runs
                    // afterwards, together with the last valid index (count minus one) and the new
                    // position.
                    FilterPanelController.this.listener.onFilterChanged(newMode, FilterPanelController.this.selector.getSelectedIndex(), -1 + FilterPanelController.this.selector.getFilterCount(), position, filterInfo, isCollected);
                    // Switching is enabled only when both forceRefresh and forceScroll are set.
                    FilterPanelController.this.listener.onSwitchEnabled((forceRefresh) && (forceScroll));
                }
                // Updated last, so the direction and the listener above compare the old index with
                // the new position.
                FilterPanelController.this.selector.setSelectedIndex(position);
            }
        }
    };
    public LongResultCallback collectionListener = new LongResultCallback()
    {
        @Override
        public final void onResult(boolean newMode, String category, long resourceId)
        {
            if (FilterPanelController.this.useSharedIndex && !newMode)
                return;
            // A collection change for the filter category moves the selection to that resource id;
            // this uses FilterSelector's first-or-last occurrence rule.
            if (("filter".equals(category)) && (FilterPanelController.this.selector != null))
                FilterPanelController.this.selector.selectByResourceId(resourceId);
        }
    };
    public FilterPanelListener listener;
    /**
     * Set on the first user selection through selectListener; this class never resets it.
     */
    boolean userSwitched = false;

    public FilterPanelController()
    {
        initSelector();
    }

    /**
     * Does nothing while a selector exists. If the category is missing the selector stays null,
     * both callbacks do nothing, and a later call can try again.
     */
    public final void initSelector()
    {
        if (this.selector == null)
        {
            FilterCategory category = FilterDataCenter.getInstance().findCategory("filter");
            if (category != null)
            {
                this.selector = new FilterSelector(category);
                this.selector.selectListener = this.selectListener;
                this.selector.selectByResourceId(FilterDataCenter.getInstance().filterPanel.getSelectedFilterId());
            }
        }
    }

    /**
     * Not called by the constructor; until it runs, the controller gets no panel or collection
     * callbacks.
     */
    public final void registerListeners()
    {
        FilterDataCenter.getInstance().addProgressListener(this.collectionListener);
        FilterDataCenter.getInstance().filterPanel.previewListeners.add(this.panelListener);
    }

    private FilterSelector.FilterSelectListener selectListener = new FilterSelector.FilterSelectListener()
    {
        @Override
        public final void onSelected(FilterInfo filterInfo, boolean collected)
        {
            FilterPanelController.this.userSwitched = true;
            // An empty unzip path sends the filter to persistFilter instead of applying it.
            if (DirUtils.isEmptyString(filterInfo.getUnzipPath()))
            {
                FilterDataCenter.getInstance();
                FilterPanelDataManager.persistFilter(filterInfo);
                return;
            }
            FilterDataCenter.getInstance().applyFilter(filterInfo, collected, true);
        }
    };

    public static abstract interface FilterPanelListener
    {
        public abstract void onFilterChanged(boolean newMode, int selectedIndex, int lastIndex, int position, FilterInfo filterInfo, boolean isCollected);

        public abstract void onSwitchEnabled(boolean enabled);
    }
}
