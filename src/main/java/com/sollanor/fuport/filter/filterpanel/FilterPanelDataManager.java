/*
 * Keeps the filter panel's in-memory data. setCategory builds filterList as the category's first
 * filter, then the recently collected filters from storage, then the rest of the category, and
 * derives visibleList from the visible entries. Selection is tracked twice:
 * selectedIndex/selectedFilterId/useCollectedFilter and the legacy* trio, with FilterDataCenter's
 * state.newMode picking which one reads and writes use. Collect, uncollect, hide and show edit the
 * lists under the object lock, shift the stored indices to match, and post the changed column to
 * FilterStorage on a thread pool. Data listeners hear about list rebuilds and downloads; refresh
 * listeners get the selected position and filter on the main thread.
 */
package com.sollanor.fuport.filter.filterpanel;

import android.content.ContentValues;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;

import com.sollanor.fuport.common.effectstg.FilterInfo;
import com.sollanor.fuport.common.storage.SettingsStore;
import com.sollanor.fuport.filter.data.FilterCategory;
import com.sollanor.fuport.filter.data.data.FilterDataCenter;
import com.sollanor.fuport.filter.db.room.entity.FilterLabelInfo;
import com.lemon.faceu.sdk.utils.Logger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

public final class FilterPanelDataManager {
    /**
     * Last category accepted by setCategory; null or empty categories never replace it.
     */
    FilterCategory currentCategory;
    /**
     * Index 0 holds the category's first filter, then the collected section, then the rest of the
     * category, so a collected filter appears twice: once as its collected copy and once in the
     * normal section.
     */
    public List<FilterInfo> filterList = new ArrayList<>();
    /**
     * Newest first, since addCollectedFilter inserts at 0; its size marks where the collected
     * section ends in filterList and visibleList.
     */
    public List<FilterInfo> collectedList = new ArrayList<>();
    /**
     * Visible subset of filterList in the same order, sharing the same objects; selectedIndex and
     * legacySelectedIndex are positions in this list.
     */
    public List<FilterInfo> visibleList = new ArrayList<>();
    int selectedIndex;
    long selectedFilterId;
    boolean useCollectedFilter = false;

    /**
     * Legacy selection state, read and written only when state.newMode is false.
     */
    public long legacySelectedFilterId;
    public int legacySelectedIndex;
    public boolean legacyUseCollectedFilter = false;

    public HashSet<FilterPanelRefreshListener> previewListeners = new HashSet<>();
    /**
     * Copy-on-write, so a listener can add or remove listeners while a notification loop is
     * iterating.
     */
    Set<FilterDataListener> dataListeners = new CopyOnWriteArraySet<>();

    public volatile boolean ready = false;
    /**
     * Replaced wholesale by each setCategory; findLabelInfo searches it.
     */
    public List<FilterLabelInfo> labelList = new CopyOnWriteArrayList<>();

    /**
     * Restores which panel was last used: selectFilter stores 1 for the collected panel and 0
     * otherwise, and a missing value reads as 0.
     */
    public FilterPanelDataManager() {
        this.useCollectedFilter =
            SettingsStore.CameraPrefs.INSTANCE.getInt("sys_use_collected_filter", 0) == 1;
    }

    /**
     * Only the ids are restored; the indices are left as they are. The legacy id always becomes
     * the pinned first entry of filterList, not a saved choice.
     */
    public final void restoreSelection() {
        Long srcId = FilterDataCenter.getInstance().getSelectedIds(true).get("filter");
        // With no saved "filter" id, the previous new-mode id is kept.
        if (srcId != null) {
            this.selectedFilterId = srcId;
        }
        synchronized (this) {
            if (this.filterList.size() > 0) {
                FilterInfo selectedFilter = this.filterList.get(0);
                if (selectedFilter != null) {
                    this.legacySelectedFilterId = selectedFilter.getResourceId();
                }
            }
        }
    }


    /**
     * Null is ignored; otherwise the filter is handed to a FilterDownloadProcessor using the data
     * center's prefix.
     */
    public static void persistFilter(FilterInfo filter) {
        if (filter == null) {
            return;
        }
        new com.sollanor.fuport.filter.FilterDownloadProcessor(null).start(FilterDataCenter.getInstance().state.getPrefix(), filter, 1);
    }

    public final void setCategory(FilterCategory category) {
        if (category == null || category.getFilterInfoList() == null
            || category.getFilterInfoList().size() == 0) {
            Logger.e("FilterPanelDataManager", "empty data");
            return;
        }
        // The default-favourite step runs while this flag is 1, which is also the default when it
        // is unset. It is cleared only once a visible favourite has actually been saved, so a
        // category with no visible favourites leaves it at 1 for the next call.
        boolean needSetupDefaultCollected = SettingsStore.CameraPrefs.INSTANCE
            .getInt("sys_need_set_up_normal_collected_filter", 1) == 1;
        if (needSetupDefaultCollected) {
            for (FilterInfo filterInfo : category.getFilterInfoList()) {
                if (category.getFavoriteList() != null
                    && category.getFavoriteList().contains(filterInfo.getResourceId())
                    && filterInfo.isVisible()) {
                    // Each matching favourite is stamped with the current time as its collection
                    // time before FilterStorage saves it.
                    filterInfo.setCollectionTime(System.currentTimeMillis());
                    com.sollanor.fuport.filter.db.FilterStorage.InstanceHolder.instance.saveFilter(filterInfo);
                    SettingsStore.CameraPrefs.INSTANCE
                        .setInt("sys_need_set_up_normal_collected_filter", 0);
                    persistFilter(filterInfo);
                }
            }
        }
        // 保存当前分类和它所包含的滤镜和标签
        this.currentCategory = category;
        // The copy lets remove(0) below drop the pinned entry without changing the category's own
        // list.
        final List<FilterInfo> categoryFilterList
            = new ArrayList<>(category.getFilterInfoList());
        synchronized (this) {
            filterList.clear();
            // Example: category [A, B, C] with stored collection [C] gives filterList [A, C, B,
            // C], and visibleList keeps those of them that are visible.
            filterList.add(categoryFilterList.get(0));
            categoryFilterList.remove(0);
            //  收藏中的滤镜添加到列表
            collectedList = com.sollanor.fuport.filter.db.FilterStorage.InstanceHolder.instance.getRecentlyCollectedFilters();
            filterList.addAll(collectedList);
            filterList.addAll(categoryFilterList);
            visibleList.clear();
            for (FilterInfo filterInfo : filterList) {
                filterInfo.resetMask();
                if (filterInfo.isVisible()) {
                    visibleList.add(filterInfo);
                }
            }
            labelList.clear();
            if (category.getFilterLabelInfoList() != null) {
                labelList.addAll(category.getFilterLabelInfoList());
            }
            // Listeners are called while the lock is still held, so they see the rebuilt lists.
            Iterator iterator = dataListeners.iterator();
            while (iterator.hasNext()) {
                ((FilterDataListener) iterator.next()).onDataChanged();
            }
        }
    }


    /**
     * The filter must be non-null. needForceScroll is true when the filter's id equals
     * selectedFilterId, the new-mode id, in either mode.
     */
    public final void selectFilter(FilterInfo filter, boolean isFromCollectedPanel,
        boolean isManual) {
        boolean needForceScroll = selectedFilterId == filter.getResourceId();
        if (FilterDataCenter.getInstance().state.newMode) {
            this.useCollectedFilter = isFromCollectedPanel;
            //换滤镜的时候 记住使用的是收藏夹 还是滤镜页
            SettingsStore.CameraPrefs.INSTANCE
                .setInt("sys_use_collected_filter", this.useCollectedFilter ? 1 : 0);
            // The panel flag chooses which copy of a collected filter is matched: the one in the
            // collected section or the one in the normal section; 0 means not found.
            this.selectedIndex = findPosition(filter.getResourceId(), isFromCollectedPanel);
            this.selectedFilterId = filter.getResourceId();
        } else {
            this.legacyUseCollectedFilter = isFromCollectedPanel;
            this.legacySelectedIndex = findPosition(filter.getResourceId(), isFromCollectedPanel);
            this.legacySelectedFilterId = filter.getResourceId();
        }
        // isManual becomes the forceRefresh flag of the refresh task.
        notifyPanelRefresh(filter, isManual, needForceScroll);
    }

    public final void addDataListener(FilterDataListener vm) {
        this.dataListeners.add(vm);
    }

    public final void removeDataListener(FilterDataListener vm) {
        this.dataListeners.remove(vm);
    }


    /**
     * Refresh listeners always run on the main thread: directly when already on it, otherwise
     * through a post.
     */
    private void notifyPanelRefresh(FilterInfo filterInfo, boolean refresh,
        boolean isForceScroll) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            PanelRefreshTask task = new PanelRefreshTask(filterInfo, refresh,
                isForceScroll);
            task.run();
        } else {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new PanelRefreshTask(filterInfo, refresh, isForceScroll));
        }
    }


    /**
     * 更新滤镜数据，仅处理 type 为 2 的情况
     */
    public final synchronized void updateFilterInfo(final int type,
        final FilterInfo filterInfo, final long downloadedTime) {
        // The lock covers only the post; the list walk later runs on the main thread without
        // holding it.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            public final void run() {
                if (filterInfo == null) {
                    return;
                }
                if (type == 2) {
                    // Every matching entry is updated, so both copies of a collected filter are
                    // refreshed. Example: with filterList [A, C, B, C] and one collected entry,
                    // the update reaches listeners with isCollected true at index 1 and false at
                    // index 3.
                    for (int i = 0; i < filterList.size(); i++) {
                        if (filterList.get(i) == null) {
                            continue;
                        }
                        if (filterList.get(i).getResourceId()
                            != filterInfo.getResourceId()) {
                            continue;
                        }
                        // The new data is copied into the existing object, and because visibleList
                        // holds the same objects it sees the change too.
                        filterList.get(i).copy(filterInfo);
                        for (FilterDataListener listener : dataListeners) {
                            listener.onFilterUpdated(filterInfo, downloadedTime,
                                i != 0 && i <= collectedList.size());
                        }
                    }
                }
            }
        });
    }

    /**
     * A filter whose id is already collected is ignored. Otherwise it goes to the head of
     * collectedList and to index 1 of filterList and visibleList, so filterList must already hold
     * its pinned entry.
     */
    public final synchronized void addCollectedFilter(FilterInfo filter) {
        boolean exist = false;
        for (int i = 0; i < collectedList.size(); i++) {
            if (collectedList.get(i).getResourceId() == filter.getResourceId()) {
                exist = true;
                break;
            }
        }
        if (!exist) {
            collectedList.add(0, filter);
        }
        if (!exist) {
            filterList.add(1, filter);
            visibleList.add(1, filter);

            // Index 0 stays pinned, so only selections above it move: a selected index of 3
            // becomes 4, and 0 stays 0.
            if (this.selectedIndex > 0) {
                ++this.selectedIndex;
            }
            if (this.legacySelectedIndex > 0) {
                ++this.legacySelectedIndex;
            }
            // The collection time saved is the one already set on the passed filter.
            persistCollectionTime(filter.getResourceId(), filter.getCollectionTime());
        }
    }

    /**
     * The first match by id after the pinned index 0 is the collected copy, which is removed. Any
     * other match is a normal entry, which gets its collection time cleared. collectedList is searched from the
     * end, but removes only one entry.
     */
    public final synchronized void removeCollectedFilter(long filterId) {
        int firstIndex = -1;
        for (int i = 0; i < filterList.size(); i++) {
            if (filterList.get(i).getResourceId() == filterId) {
                // Matches at index 0 or after the first later match are regular entries: they are
                // kept and only have their collection time cleared. Example: with [A, C, B, C],
                // removing C picks index 1 for removal, clears index 3, then stops.
                if (firstIndex >= 0 || i == 0) {
                    filterList.get(i).setCollectionTime(0);
                    filterList.get(i).resetMask();
                    if (firstIndex >= 0) {
                        break;
                    }
                    continue;
                }
                firstIndex = i;
            }
        }
        // When the id has no match after index 0, nothing is removed or persisted.
        if (firstIndex >= 0) {
            filterList.remove(firstIndex);
            int j;
            // Only one entry is dropped from collectedList even when several share the id.
            for (j = collectedList.size() - 1; j >= 0; --j) {
                if (collectedList.get(j).getResourceId() == filterId) {
                    collectedList.remove(j);
                    break;
                }
            }
            firstIndex = -1;
            for (j = 0; j < visibleList.size(); j++) {
                if (visibleList.get(j).getResourceId() == filterId) {
                    // The pinned object is excluded by identity, so the first other visible match
                    // is the one removed; every other match is cleared in place.
                    if (firstIndex < 0 && visibleList.get(j) != filterList.get(0)) {
                        firstIndex = j;
                    } else {
                        visibleList.get(j).setCollectionTime(0);
                        visibleList.get(j).resetMask();
                    }
                }
            }
            if (firstIndex >= 0) {
                visibleList.remove(firstIndex);
                adjustPositionsOnRemove(firstIndex);
            }
            persistCollectionTime(filterId, 0);
        }
    }

    /**
     * All entries with the id are hidden, including both copies of a collected filter.
     */
    public final synchronized void hideFilter(long filterId) {
        for (int i = 0; i < filterList.size(); i++) {
            if (filterList.get(i).getResourceId() == filterId) {
                filterList.get(i).setVisible(false);
                filterList.get(i).resetMask();
            }
        }
        // The backward walk keeps removals from skipping entries. Example: with visible [A, C, B,
        // C] and B selected at 2, removing index 3 leaves it at 2, and removing index 1 moves it
        // to 1, still on B.
        for (int i = visibleList.size() - 1; i >= 0; i--) {
            if (visibleList.get(i).getResourceId() == filterId) {
                visibleList.remove(i);
                adjustPositionsOnRemove(i);
            }
        }
        // Storage is updated even when no entry in the lists matched.
        persistVisibility(filterId, false);
    }

    /**
     * Only the first hidden entry with the id is shown, so a hidden collected filter needs a call
     * for each copy.
     */
    public final synchronized void showFilter(long filterId) {
        boolean refresh = false;
        FilterInfo shown = null;
        for (FilterInfo filterInfo : filterList) {
            if (filterInfo.getResourceId() == filterId && !filterInfo.isVisible()) {
                filterInfo.setVisible(true);
                filterInfo.resetMask();
                shown = filterInfo;
                refresh = true;
                break;
            }
        }
        // visibleList is rebuilt from filterList, and any selection at or after the shown entry's
        // new position moves up by one. Example: with visible [A, B] and B selected at 1, showing
        // C, which lands at 1, moves the selection to 2.
        if (refresh) {
            visibleList.clear();
            for (FilterInfo filterInfo : filterList) {
                if (filterInfo.isVisible()) {
                    if (filterInfo == shown) {
                        int inserted = visibleList.size();
                        if (inserted <= this.selectedIndex) {
                            ++this.selectedIndex;
                        }
                        if (inserted <= this.legacySelectedIndex) {
                            ++this.legacySelectedIndex;
                        }
                    }
                    visibleList.add(filterInfo);
                }
            }
        }
        persistVisibility(filterId, true);
    }

    /**
     * Listeners are compared by reference; every other registered listener gets onDataChanged.
     */
    public final void notifyOthers(FilterDataListener excluded) {
        Iterator iterator = this.dataListeners.iterator();
        while (iterator.hasNext()) {
            FilterDataListener listener = (FilterDataListener) iterator.next();
            if (listener != excluded) {
                listener.onDataChanged();
            }
        }
    }

    /**
     * Works on the stored copy returned by FilterStorage, not on the list entries, and returns
     * quietly when storage has no filter with the id. The mask is reset before the setter and
     * again after the ContentValues and mask are read, and only the upsert of those captured
     * values runs on the pool.
     */
    public final void persistCollectionTime(final long filterId, final long collectionTime) {
        FilterInfo filterInfo = com.sollanor.fuport.filter.db.FilterStorage.InstanceHolder.instance.getFilterById(filterId);
        if (filterInfo == null) {
            return;
        }
        filterInfo.resetMask();
        filterInfo.setCollectionTime(collectionTime);
        final ContentValues contentValues = filterInfo.getDatabaseContentValues();
        final long mask = filterInfo.getBitMask();
        filterInfo.resetMask();
        com.lm.components.threadpool.ThreadPools
            .post(new Runnable() {
                public final void run() {
                    com.sollanor.fuport.filter.db.FilterStorage.InstanceHolder.instance
                        .upsertFilter(Long.valueOf(filterId), mask, contentValues);
                }
            }, "collection_filter");
    }

    /**
     * Same sequence as persistCollectionTime, writing the visible flag instead.
     */
    private void persistVisibility(final long filterId, boolean visible) {
        FilterInfo filterInfo = com.sollanor.fuport.filter.db.FilterStorage.InstanceHolder.instance.getFilterById(filterId);
        if (filterInfo == null) {
            return;
        }
        filterInfo.resetMask();
        filterInfo.setVisible(visible);
        final ContentValues contentValues = filterInfo.getDatabaseContentValues();
        final long mask = filterInfo.getBitMask();
        filterInfo.resetMask();
        com.lm.components.threadpool.ThreadPools
            .post(new Runnable() {
                public final void run() {
                    com.sollanor.fuport.filter.db.FilterStorage.InstanceHolder.instance
                        .upsertFilter(Long.valueOf(filterId), mask, contentValues);
                }
            }, "collection_filter");
    }

    public final boolean isUsingCollectedFilter() {
        return FilterDataCenter.getInstance().state.newMode
            ? this.useCollectedFilter
            : this.legacyUseCollectedFilter;
    }

    public final long getSelectedFilterId() {
        return FilterDataCenter.getInstance().state.newMode
            ? this.selectedFilterId
            : this.legacySelectedFilterId;
    }

    /**
     * The mode comes from the caller rather than from state.newMode.
     */
    public final int getSelectedPosition(boolean isNewMode) {
        return isNewMode
            ? this.selectedIndex
            : this.legacySelectedIndex;
    }

    /**
     * Searches visibleList for the id in the section named by the current mode's collected flag.
     * Falls back to 0 when there is no match.
     */
    public final void updateSelectedPosition(long filterId) {
        // Example: with two collected entries, collected mode accepts indices 1 and 2, normal mode
        // accepts indices above 2, and index 0 matches in neither.
        int position = 0;
        for (int i = 0; i < this.visibleList.size(); i++) {
            FilterInfo filter = null;
            // No lock is held here, so a read that fails because the list changed is swallowed and
            // that index is skipped.
            try {
                filter = this.visibleList.get(i);
            } catch (Throwable th) {
            }
            if (filter != null && filter.getResourceId() == filterId
                && ((isUsingCollectedFilter() && (i != 0 && i <= this.collectedList.size()))
                || (!isUsingCollectedFilter() && i > this.collectedList.size()))) {
                position = i;
                break;
            }
        }
        // The result is written to the index of the current mode only.
        if (FilterDataCenter.getInstance().state.newMode) {
            this.selectedIndex = position;
            return;
        }
        this.legacySelectedIndex = position;
    }

    /**
     * Both indices drop when the removed position is at or before them, so removing the selected
     * entry itself moves the selection to the entry before it. Example: removing 2 turns 5 into 4.
     */
    private void adjustPositionsOnRemove(int removedPosition) {
        if (removedPosition <= this.selectedIndex) {
            --this.selectedIndex;
        }
        if (removedPosition <= this.legacySelectedIndex) {
            --this.legacySelectedIndex;
        }
    }

    /**
     * Returns the first match inside the requested section, or 0 when there is none; the pinned
     * index 0 is never matched, and 0 is only the fallback.
     */
    private synchronized int findPosition(long filterId, boolean isFromCollectedPanel) {
        int position = 0;
        for (int i = 0; i < this.visibleList.size(); i++) {
            try {
                FilterInfo filter = this.visibleList.get(i);
                if (filter == null || filter.getResourceId() != filterId) {
                    continue;
                }
                // 收藏区位于下标 1..collectedList.size()，其后为普通滤镜区
                if (((!isFromCollectedPanel || (i != 0 && i <= this.collectedList.size()))
                    && (isFromCollectedPanel || i > this.collectedList.size()))) {
                    return i;
                }
            } catch (Exception th) {
            }
        }
        return position;
    }

    /**
     * Carries the arguments of one refresh; the selected position and id are read only when run,
     * so a posted task reports the selection as it stands at that time.
     */
    final class PanelRefreshTask implements Runnable {
        FilterInfo filterInfo;
        boolean forceRefresh;
        boolean forceScroll;

        PanelRefreshTask(FilterInfo filterInfo, boolean forceRefresh, boolean forceScroll) {
            this.filterInfo = filterInfo;
            this.forceRefresh = forceRefresh;
            this.forceScroll = forceScroll;
        }

        public final void run() {
            int position;
            FilterInfo actualFilterInfo = null;
            long filterId;
            boolean newMode = FilterDataCenter.getInstance().state.newMode;
            if (newMode) {
                position = selectedIndex;
            } else {
                position = legacySelectedIndex;
            }
            if (newMode) {
                filterId = selectedFilterId;
            } else {
                filterId = legacySelectedFilterId;
            }
            if (this.filterInfo != null) {
                actualFilterInfo = this.filterInfo;
            }
            // The passed filter is used only when its id is the current selected id; otherwise the
            // selected filter is loaded by id, and nothing is sent when storage has none.
            if (this.filterInfo == null || this.filterInfo.getResourceId() != filterId) {
                actualFilterInfo = com.sollanor.fuport.filter.db.FilterStorage.InstanceHolder.instance.getFilterById(filterId);
                if (actualFilterInfo == null) {
                    return;
                }
            }
            for (FilterPanelRefreshListener listener : previewListeners) {
                listener.onPanelRefresh(newMode, position, actualFilterInfo,
                    isUsingCollectedFilter(), forceRefresh, forceScroll);
            }
        }
    }

    /**
     * Linear search over labelList; the first matching label wins, and null is returned when there
     * is none.
     */
    @Nullable
    public final FilterLabelInfo findLabelInfo(long labelId) {
        for (FilterLabelInfo labelInfo : labelList) {
            if (labelInfo.getLabelId().longValue() == labelId) {
                return labelInfo;
            }
        }
        return null;
    }

    /**
     * Runnable wrapper that lets setCategory be posted to a handler or executor.
     */
    public static final class SetCategoryTask implements Runnable {
        final FilterPanelDataManager manager;
        final FilterCategory category;

        public SetCategoryTask
                (FilterPanelDataManager manager, FilterCategory category) {
            super();
            this.manager = manager;
            this.category = category;
        }

        public final void run() {
            this.manager.setCategory(this.category);
        }
    }
}
