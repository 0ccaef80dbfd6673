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

/**
 * Connects panel refresh and collection callbacks to a FilterSelector. If no "filter" category
 * exists the selector stays null and these callbacks do nothing.
 */
public final class FilterPanelController
{
    public FilterSelector selector;
    boolean useSharedIndex = FilterDataCenter.getInstance().state.newMode;
    public FilterPanelRefreshListener panelListener = new FilterPanelRefreshListener()
    {
        @Override
        public final void onPanelRefresh(boolean paramAnonymousBoolean1, int paramAnonymousInt, FilterInfo paramAnonymousFilterInfo, boolean paramAnonymousBoolean2, boolean paramAnonymousBoolean3, boolean paramAnonymousBoolean4)
        {
            // With a shared index, only refreshes whose first flag is true are handled.
            // collectionListener applies the same rule.
            if (FilterPanelController.this.useSharedIndex && !paramAnonymousBoolean1)
                return;
            if (!"filter".equals(paramAnonymousFilterInfo.getCategory()))
                return;

            if (FilterPanelController.this.selector != null)
            {
                // A switch event is sent only when the third flag is set and the display name is
                // non-empty.
                if (paramAnonymousBoolean3)
                {
                    String str2 = paramAnonymousFilterInfo.getDisplayName();
                    boolean bool3 = FilterPanelController.this.userSwitched;
                    String str3 = paramAnonymousFilterInfo.getFilterSubTitle();
                    if (!DirUtils.isEmptyString(str2))
                    {
                        int i = FilterPanelController.this.selector.getSelectedIndex();
                        String str4 = FilterSwitchEvent.DIRECTION_PRE;
                        // Moving to a higher index is NEXT. A lower or equal index stays PRE.
                        if (paramAnonymousInt > i)
                            str4 = FilterSwitchEvent.DIRECTION_NEXT;
                        // The wrap-around adjustment applies only after the user has selected a
                        // filter at least once.
                        if (bool3)
                        {
                            // wrapping around either end of the list keeps the swipe direction
                            int j = -1 + FilterPanelController.this.selector.getFilterCount();
                            // E.g. with 5 filters, going 0→4 is PRE and 4→0 is NEXT.
                            if ((i == 0) && (paramAnonymousInt == j))
                                str4 = FilterSwitchEvent.DIRECTION_PRE;
                            else if ((i == j) && (paramAnonymousInt == 0))
                                str4 = FilterSwitchEvent.DIRECTION_NEXT;
                        }
                        FilterSwitchEvent localFilterSwitchEvent = new FilterSwitchEvent();
                        localFilterSwitchEvent.filterName = str2;
                        localFilterSwitchEvent.direction = str4;
                        localFilterSwitchEvent.filterSubtitle = str3;
                        EventBus.Holder.instance.dispatch(localFilterSwitchEvent);
                    }
                }
                if (FilterPanelController.this.listener != null)
                {
                    // The selector is updated last, so the event above and this listener see the
                    // previous index next to the new one.
                    FilterPanelController.this.listener.onFilterChanged(paramAnonymousBoolean1, FilterPanelController.this.selector.getSelectedIndex(), -1 + FilterPanelController.this.selector.getFilterCount(), paramAnonymousInt, paramAnonymousFilterInfo, paramAnonymousBoolean2);
                    FilterPanelController.this.listener.onSwitchEnabled((paramAnonymousBoolean3) && (paramAnonymousBoolean4));
                }
                FilterPanelController.this.selector.setSelectedIndex(paramAnonymousInt);
            }
        }
    };
    public LongResultCallback collectionListener = new LongResultCallback()
    {
        @Override
        public final void onResult(boolean paramAnonymousBoolean, String paramAnonymousString, long paramAnonymousLong)
        {
            if (FilterPanelController.this.useSharedIndex && !paramAnonymousBoolean)
                return;
            if (("filter".equals(paramAnonymousString)) && (FilterPanelController.this.selector != null))
                FilterPanelController.this.selector.selectByResourceId(paramAnonymousLong);
        }
    };
    public FilterPanelListener listener;
    /**
     * Set by onSelected; nothing shown here resets it.
     */
    boolean userSwitched = false;

    public FilterPanelController()
    {
        initSelector();
    }

    /**
     * Does nothing once a selector exists, so it can be called again if the category was missing
     * before.
     */
    public final void initSelector()
    {
        if (this.selector == null)
        {
            FilterCategory localFilterCategory = FilterDataCenter.getInstance().findCategory("filter");
            if (localFilterCategory != null)
            {
                this.selector = new FilterSelector(localFilterCategory);
                this.selector.selectListener = this.selectListener;
                this.selector.selectByResourceId(FilterDataCenter.getInstance().filterPanel.getSelectedFilterId());
            }
        }
    }

    public final void registerListeners()
    {
        FilterDataCenter.getInstance().addProgressListener(this.collectionListener);
        FilterDataCenter.getInstance().filterPanel.previewListeners.add(this.panelListener);
    }

    private FilterSelector.FilterSelectListener selectListener = new FilterSelector.FilterSelectListener()
    {
        @Override
        public final void onSelected(FilterInfo paramAnonymousFilterInfo, boolean paramAnonymousBoolean)
        {
            FilterPanelController.this.userSwitched = true;
            // With no unzip path the filter is only persisted, not applied.
            if (DirUtils.isEmptyString(paramAnonymousFilterInfo.getUnzipPath()))
            {
                FilterDataCenter.getInstance();
                FilterPanelDataManager.persistFilter(paramAnonymousFilterInfo);
                return;
            }
            FilterDataCenter.getInstance().applyFilter(paramAnonymousFilterInfo, paramAnonymousBoolean, true);
        }
    };

    public static abstract interface FilterPanelListener
    {
        public abstract void onFilterChanged(boolean paramBoolean1, int paramInt1, int paramInt2, int paramInt3, FilterInfo paramFilterInfo, boolean paramBoolean2);

        public abstract void onSwitchEnabled(boolean paramBoolean);
    }
}
