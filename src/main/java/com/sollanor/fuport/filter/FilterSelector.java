/*
 * Tracks which filter in the panel's visible list is selected. The selection is an index into
 * filterIds, a list of resource ids rebuilt from that list. The index lives in the instance, or in
 * a static field shared by every selector when newMode is on. downloadedIds, shared with
 * FilterDataCenter's state, holds the ids known to be downloaded and drives the skip to the next
 * downloaded filter. panelListener keeps the index valid and on the same id when panel data
 * changes. onFilterClicked passes a user's pick to selectListener and reports it.
 */
package com.sollanor.fuport.filter;

import com.sollanor.fuport.common.effectstg.FilterInfo;
import com.sollanor.fuport.common.storage.SettingsStore;
import com.sollanor.fuport.filter.data.FilterCategory;
import com.sollanor.fuport.filter.data.data.FilterDataCenter;
import com.sollanor.fuport.filter.db.FilterStorage;
import com.sollanor.fuport.filter.filterpanel.FilterDataListener;
import com.sollanor.fuport.filter.report.FilterReport;

import java.util.ArrayList;
import java.util.List;

public final class FilterSelector
{
    /**
     * Used in place of selectedIndex when useSharedIndex is true, so every such selector reads and
     * writes the same value.
     */
    private static int sharedSelectedIndex = 0;
    public List<Long> downloadedIds;
    public List<Long> filterIds = new ArrayList<Long>();
    FilterSelectListener selectListener;
    private FilterCategory category;
    List<FilterInfo> filterInfos;
    private int selectedIndex = 0;
    private boolean useSharedIndex;

    public FilterSelector(FilterCategory category)
    {
        this.category = category;
        // Holds a reference to the panel's visibleList, so filterInfos sees changes to it at once.
        // filterIds catches up only when reloadFilterIds runs.
        this.filterInfos = FilterDataCenter.getInstance().filterPanel.visibleList;
        this.useSharedIndex = FilterDataCenter.getInstance().state.newMode;
        // The same list object as the state's resourceIds, so ids added here show up there.
        this.downloadedIds = FilterDataCenter.getInstance().state.resourceIds;
        FilterDataCenter.getInstance().addPanelListener(this.panelListener);
        reloadFilterIds();
        collectDownloadedIds();
    }

    private void collectDownloadedIds()
    {
        // Status 3 is the status FilterDownloadProcessor saves on success. Ids already in the list
        // are not added again.
        for (FilterInfo filterInfo : FilterStorage.InstanceHolder.instance.getFiltersByIds(this.filterIds))
        {
            if ((filterInfo.getDownloadStatus() == 3) && (!this.downloadedIds.contains(Long.valueOf(filterInfo.getResourceId()))))
                this.downloadedIds.add(Long.valueOf(filterInfo.getResourceId()));
        }
    }

    public final void selectByResourceId(long resourceId)
    {
        int i = 0;
        if (this.filterIds.size() > 0)
        {
            // If id 7 sits at indices 2 and 9, setting 1 picks 2 and any other value picks 9. An
            // unknown id or an empty list selects index 0.
            if (1 == SettingsStore.CameraPrefs.INSTANCE.getInt("sys_use_collected_filter", 0))
                i = this.filterIds.indexOf(Long.valueOf(resourceId));
            else
                i = this.filterIds.lastIndexOf(Long.valueOf(resourceId));
        }
        if (i < 0)
            i = 0;
        setSelectedIndex(i);
    }

    public final void setSelectedIndex(int index)
    {
        if (this.useSharedIndex)
            sharedSelectedIndex = index;
        else
            this.selectedIndex = index;
    }

    final void reloadFilterIds()
    {
        this.filterIds.clear();
        if (this.filterInfos.size() > 0)
            for (int i = 0; i < this.filterInfos.size(); i++)
                this.filterIds.add(Long.valueOf(this.filterInfos.get(i).getResourceId()));
    }

    /**
     * Steps forward with wrap-around for at most size steps. With 4 ids, selected index 3 and only
     * index 1 downloaded, it checks 0, then 1, and returns 1. If nothing is downloaded, it comes
     * back to the starting index, and an empty list returns the current index unchanged.
     */
    public final int getNextDownloadedIndex()
    {
        int i = getSelectedIndex();
        if (this.filterIds.size() == 0)
            return i;
        int j = 0;
        long l;
        while (true)
        {
            j++;
            i++;
            i %= this.filterIds.size();
            l = this.filterIds.get(i).longValue();
            if ((this.downloadedIds.contains(Long.valueOf(l))) || (j >= this.filterIds.size()))
                break;
        }
        return i;
    }

    public final int getSelectedIndex()
    {
        if (this.useSharedIndex)
            return sharedSelectedIndex;
        return this.selectedIndex;
    }

    public final int getFilterCount()
    {
        return this.filterIds.size();
    }

    /**
     * A position past the end falls back to 0. The report passes 1 when the filter has a
     * collection time above zero, and 0 otherwise.
     */
    public final void onFilterClicked(int position)
    {
        if (this.filterInfos.size() <= 0)
            return;
        if (position >= this.filterInfos.size())
            position = 0;
        FilterInfo filterInfo = this.filterInfos.get(position);
        if (filterInfo != null)
        {
            if (this.selectListener != null)
                this.selectListener.onSelected(filterInfo, isInCollectedRange(position));
            FilterReport.reportSwitchFilterBySlide(filterInfo.getResourceId(), filterInfo.getName(), filterInfo.getCollectionTime() > 0L ? 1 : 0);
        }
    }

    public FilterDataListener panelListener = new FilterDataListener(){

        @Override
        public final void onDataChanged()
        {
            // If the selected index is past the end of the old ids, the ids are reloaded and the
            // index is clamped to the last entry, or 0 when the list is empty.
            int i = FilterSelector.this.getSelectedIndex();
            int j = filterIds.size();
            int m = 0;
            if (i >= j)
            {
                FilterSelector.this.reloadFilterIds();
                FilterSelector.this.setSelectedIndex(filterIds.size() != 0 ? filterIds.size() - 1 : m);
                return;
            }
            long l = filterIds.get(FilterSelector.this.getSelectedIndex()).longValue();
            // Only positive ids are looked up again. If the id isn't found in the matching
            // section, m stays 0 and the selection resets to index 0.
            if (l > 0L)
            {
                boolean collectedSelected = FilterDataCenter.getInstance().filterPanel.isUsingCollectedFilter();
                // an id can be listed both in the collected section and after it; take the entry from the section in use
                for (int k = 0; k < filterInfos.size(); k++)
                {
                    // With 3 collected filters, only k from 1 to 3 can match while a collected
                    // filter is in use, and only k of 4 or more otherwise; index 0 never matches.
                    if (filterInfos.get(k).getResourceId() == l
                            && (collectedSelected && k > 0 && k <= getCollectedFilterList().size() || !collectedSelected && k > getCollectedFilterList().size()))
                    {
                        m = k;
                        break;
                    }
                }
                FilterSelector.this.setSelectedIndex(m);
            }
            // The ids are reloaded last, so the id lookup above used the old filterIds while the
            // search ran over the current filterInfos.
            FilterSelector.this.reloadFilterIds();
        }

        @Override
        public void onFilterUpdated(FilterInfo filterInfo, long flags, boolean isCollected)
        {
        }
    };

    private static boolean isInCollectedRange(int index)
    {
        // Index 0 is never in range; a collected list of size 3 gives indices 1 to 3.
        return (0 < index) && (index <= FilterDataCenter.getInstance().filterPanel.collectedList.size());
    }

    static List<FilterInfo> getCollectedFilterList()
    {
        return FilterDataCenter.getInstance().filterPanel.collectedList;
    }

    public static abstract interface FilterSelectListener
    {
        public abstract void onSelected(FilterInfo filterInfo, boolean collected);
    }
}
