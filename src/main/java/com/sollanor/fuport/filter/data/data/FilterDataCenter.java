/*
 * Acts as the single entry point for filter data. A lazily created singleton owns the filter
 * cache, the filter panel manager, the stored-side repository and the network cache, and wires
 * them into a GenericTypeInjector that runs DataTask commands. Commands are either queued and
 * drained in order by one worker thread, or run at once on the caller's thread. A filter selection
 * goes through the panel, the cache and a StoreFilterInfoCommand, then out to progress listeners.
 * The cache's isMainSet flag picks which beauty and body manager every beauty, face and body call
 * reads or writes.
 */
package com.sollanor.fuport.filter.data.data;

import android.os.Handler;
import android.os.Looper;

import com.sollanor.fuport.common.CallbackHolder;
import com.sollanor.fuport.common.effectstg.FilterInfo;
import com.sollanor.fuport.common.storage.SettingsStore;
import com.sollanor.fuport.filter.BeautyTypeManager;
import com.sollanor.fuport.filter.FaceReshapeInfo;
import com.sollanor.fuport.filter.FilterDownloadProcessor;
import com.sollanor.fuport.filter.body.BodyEffectManager;
import com.sollanor.fuport.filter.body.BodyLevels;
import com.sollanor.fuport.filter.body.BodyTypeRecord;
import com.sollanor.fuport.filter.data.FilterCategory;
import com.sollanor.fuport.filter.data.data.command.DataTask;
import com.sollanor.fuport.filter.data.data.command.RequestDiskFilterStructCommand;
import com.sollanor.fuport.filter.data.data.command.StoreFilterInfoCommand;
import com.sollanor.fuport.filter.facedecorate.FaceDecorateParams;
import com.sollanor.fuport.filter.filterpanel.FilterDataListener;
import com.sollanor.fuport.filter.filterpanel.FilterPanelDataManager;
import com.sollanor.fuport.filter.filterpanel.FilterPositionListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The filter data hub: holds the filter cache (state), the filter panel's lists, the stored side
 * and the network side, runs the data commands through the type injector, and hands selections,
 * status and slider changes to the listeners of the camera and the decorate page.
 */
public final class FilterDataCenter {

    /** Held while a command loads or merges the filter struct, so only one does it at a time. */
    public static final AtomicBoolean initialized = new AtomicBoolean(false);

    /**
     * The same cache is handed to the injector in the constructor, so commands and the getters
     * here see one set of categories, id maps, loadStatus and isMainSet.
     */
    public final FilterCache state = new FilterCache();
    public final FilterPanelDataManager filterPanel = new FilterPanelDataManager();
    /**
     * Built from the same cache, repository, network cache and main-thread handler, so state
     * changed by dispatched commands is the state this class reads.
     */
    public final GenericTypeInjector dispatcher;
    /** Beauty types of the camera (stored) and of the decorate page (in memory). */
    public BeautyTypeManager primaryFilterData;
    /**
     * Both stay null until applyCategories finds a "beautify" category; until then the beauty
     * getters below return defaults and the setters do nothing.
     */
    public BeautyTypeManager secondaryFilterData;

    private final FilterDataRepository repository = new FilterDataRepository();
    private final FilterNetworkCache networkCache = new FilterNetworkCache();
    /**
     * Bound to the main looper, so posted runnables run on the UI thread whichever thread calls
     * setUiLevel.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Guarded by its own monitor: addDataListener(DataTask) appends under it and dispatchAll
     * drains under it.
     */
    private final LinkedList<DataTask> queue = new LinkedList<>();
    /**
     * One thread, so queued commands never run in parallel with each other on this path; every
     * queued task schedules one drain, and a drain that finds the queue already empty does
     * nothing.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    /**
     * Copy-on-write lists let listeners be added or removed while a notification loop is
     * iterating, without ConcurrentModificationException.
     */
    private final List<CallbackHolder.LongResultCallback> progressListeners = new CopyOnWriteArrayList<>();
    private final List<FilterPositionListener> filterListeners = new CopyOnWriteArrayList<>();
    private final List<CallbackHolder.ResultCallback> statusListeners = new CopyOnWriteArrayList<>();

    /**
     * Private so that only Holder creates the instance; the cache is linked to the repository
     * before the injector is built around it.
     */
    private FilterDataCenter() {
        state.setEffectData(repository);
        dispatcher = new GenericTypeInjector(state, repository, networkCache, uiHandler);
    }

    /**
     * Initialization-on-demand holder: the JVM creates INSTANCE once, on the first call, without
     * explicit locking.
     */
    public static FilterDataCenter getInstance() {
        return Holder.INSTANCE;
    }

    private static final class Holder {
        static final FilterDataCenter INSTANCE = new FilterDataCenter();
    }

    /**
     * Returns true only to the caller that flips the flag from false to true; every later caller
     * gets false until initialized is set back.
     */
    public static boolean tryMarkInitialized() {
        return initialized.compareAndSet(false, true);
    }

    /**
     * Static, so it can be called without the instance; getLastBeautyType reads the same key from
     * the camera preferences.
     */
    public static void saveLastBeautyType(String type) {
        SettingsStore.CameraPrefs.INSTANCE.setString("sys_last_beauty_type", type);
    }

    public String getLastBeautyType() {
        // Falls back to "beautify" when nothing has been saved yet.
        return SettingsStore.CameraPrefs.INSTANCE.getString("sys_last_beauty_type", "beautify");
    }

    //==============================================================================================
    //                                   commands
    //==============================================================================================

    /** Queues a command; the worker runs the queue in order. */
    public void addDataListener(DataTask task) {
        // The task is queued before the drain is scheduled, so the drain this call starts finds
        // the task unless an earlier drain has already run it.
        synchronized (queue) {
            queue.add(task);
        }
        worker.execute(new Runnable() {
            @Override
            public void run() {
                dispatchAll();
            }
        });
    }

    /** Runs a command now, on the calling thread. */
    public void addPanelListener(DataTask task) {
        // Skips the queue, so this command can run ahead of commands still waiting there.
        dispatcher.dispatch(task);
    }

    /** Runs every queued command on the calling thread, in the order they were queued. */
    public void dispatchAll() {
        // The lock is held across every dispatch, so another thread that queues a task blocks
        // until the whole drain ends; the monitor is reentrant, so tasks queued by a dispatched
        // command on this thread are taken by the same loop.
        synchronized (queue) {
            while (!queue.isEmpty()) {
                dispatcher.dispatch(queue.removeFirst());
            }
        }
    }

    /** Loads the filter struct from the database, and from the server when it is due. */
    public void loadData() {
        // Goes through the queue, so the disk load runs on the worker thread after any commands
        // already waiting.
        addDataListener(new RequestDiskFilterStructCommand());
    }

    //==============================================================================================
    //                                   listeners
    //==============================================================================================

    public void addDataListener(DownloadListener listener) {
        // Download listeners are registered only with the repository; removal also drops them from
        // the network cache.
        repository.listeners.add(listener);
    }

    public void removeDataListener(DownloadListener listener) {
        repository.listeners.remove(listener);
        networkCache.removeListener(listener);
    }

    /**
     * addDataListener, addPanelListener and addAdapter for a FilterDataListener all register with
     * the same panel manager, so any of the matching remove methods undoes any of them.
     */
    public void addDataListener(FilterDataListener listener) {
        filterPanel.addDataListener(listener);
    }

    public void removeDataListener(FilterDataListener listener) {
        filterPanel.removeDataListener(listener);
    }

    public void addPanelListener(FilterDataListener listener) {
        filterPanel.addDataListener(listener);
    }

    public void removePanelListener(FilterDataListener listener) {
        filterPanel.removeDataListener(listener);
    }

    public void addAdapter(FilterDataListener adapter) {
        filterPanel.addDataListener(adapter);
    }

    public void removeAdapter(FilterDataListener adapter) {
        filterPanel.removeDataListener(adapter);
    }

    /**
     * Takes a FilterDataListener and removes it from the panel manager; the FilterPositionListener
     * overload below works on filterListeners instead.
     */
    public void removeFilterListener(FilterDataListener adapter) {
        filterPanel.removeDataListener(adapter);
    }

    /**
     * Position listeners receive the load status posted by setUiLevel.
     */
    public void addFilterListener(FilterPositionListener listener) {
        filterListeners.add(listener);
    }

    public void removeFilterListener(FilterPositionListener listener) {
        filterListeners.remove(listener);
    }

    /**
     * Progress listeners hear every applyFilter call with the cache's newMode, the category and
     * the resource id.
     */
    public void addProgressListener(CallbackHolder.LongResultCallback listener) {
        progressListeners.add(listener);
    }

    public void removeProgressListener(CallbackHolder.LongResultCallback listener) {
        progressListeners.remove(listener);
    }

    /**
     * Status listeners hear slider and compare changes together with the current isMainSet flag.
     */
    public void addStatusListener(CallbackHolder.ResultCallback listener) {
        statusListeners.add(listener);
    }

    public void removeStatusListener(CallbackHolder.ResultCallback listener) {
        statusListeners.remove(listener);
    }

    /** The load status (1 loading, 2 loaded, 3 failed) goes to the panels on the main thread. */
    public void setUiLevel(final int level) {
        // Written at once on the calling thread, while listeners are told later on the main
        // thread; level is final so the runnable can capture it.
        state.loadStatus = level;
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                for (FilterPositionListener listener : filterListeners) {
                    listener.onPositionChanged(level);
                }
            }
        });
    }

    //==============================================================================================
    //                                   filters
    //==============================================================================================

    public FilterCategory findCategory(String category) {
        return state.findCategory(category);
    }

    /**
     * Selects the filter for its category: the filter panel's own selection for "filter", the saved
     * id of the category, then the engine through StoreFilterInfoCommand.
     */
    public void applyFilter(FilterInfo info, boolean collected, boolean manual) {
        // A null info is ignored before any state changes.
        if (info == null) {
            return;
        }
        // Only the "filter" category moves the panel's selection; every other category goes
        // straight to the cache.
        if ("filter".equals(info.getCategory())) {
            filterPanel.selectFilter(info, collected, manual);
        }
        // After the cache takes the info, it is sent to the engine on this thread, and only then
        // announced to progress listeners.
        state.addInfo(info);
        applyFilterInfo(info);
        for (CallbackHolder.LongResultCallback listener : progressListeners) {
            listener.onResult(state.newMode, info.getCategory(), info.getResourceId());
        }
    }

    /** Hands the filter to the engine without changing any selection. */
    public void applyFilterInfo(FilterInfo info) {
        if (info != null) {
            // Dispatched at once on the caller's thread rather than queued.
            addPanelListener(new StoreFilterInfoCommand(info));
        }
    }

    /** The filters of a category, empty when there is no such category. */
    public FilterInfo[] getDataList(String category) {
        FilterCategory found = state.findCategory(category);
        // A missing category and a category without a list both give an empty array, never null,
        // so callers can iterate without checks.
        if (found == null || found.getFilterInfoList() == null) {
            return new FilterInfo[0];
        }
        return found.getFilterInfoList().toArray(new FilterInfo[0]);
    }

    /** The resource ids of a category's filters, empty when there is no such category. */
    public List<Long> getFilterIdsByCategory(String category) {
        // Keeps the category's order, and is empty for an unknown category.
        List<Long> ids = new ArrayList<>();
        for (FilterInfo info : getDataList(category)) {
            ids.add(info.getResourceId());
        }
        return ids;
    }

    /** The resource ids of the beauty (skin) filters. */
    public List<Long> getBeautyFilterIds() {
        // Reads the "skin" category, so the result stays empty until that category is in the
        // cache.
        return getFilterIdsByCategory("skin");
    }

    /** Applies the selected filter of every category that has one. */
    public void setSelectedFilters(HashMap<String, Long> selectedIds) {
        // Walks the cached categories, not the map, so keys without a matching category are
        // ignored and a category whose id is absent or not in infoById is skipped. Example:
        // {"filter": 5, "unknown": 7} applies only filter 5, and only if 5 is cached; selectedIds
        // must not be null.
        for (FilterCategory category : state.categories) {
            Long id = selectedIds.get(category.getCategory());
            FilterInfo info = id == null ? null : state.infoById.get(id);
            if (info != null) {
                applyFilterInfo(info);
            }
        }
    }

    /** The selected id of each category: the stored selection, or the current set's. */
    public HashMap<String, Long> getSelectedIds(boolean stored) {
        // The stored choice returns the cache's own map object, so a caller that changes it
        // changes the cache.
        return stored ? state.resourceIdByCategory : state.resourceIdMap();
    }

    /** The first filter of each category, as the selection of the decorate page. */
    public HashMap<String, Long> getAllCategoryIds() {
        return state.buildResourceIdMap();
    }

    /** The filter panel takes the "filter" category; the beauty and body types take theirs. */
    public void refreshFilterPanel(FilterCategory[] categories) {
        // Every category other than "filter" is passed over here.
        for (FilterCategory category : categories) {
            if ("filter".equals(category.getCategory())) {
                filterPanel.setCategory(category);
            }
        }
    }

    public void applyCategories(FilterCategory[] categories) {
        // Both categories are read from the cache; a missing one leaves the existing managers
        // untouched. The first manager of each pair (true) serves the camera set, the second the
        // decorate page's set.
        FilterCategory beautify = state.findCategory("beautify");
        FilterCategory body = state.findCategory("body_reshape");
        if (beautify != null) {
            primaryFilterData = new BeautyTypeManager(true, beautify, state.getSkinCategory());
            secondaryFilterData = new BeautyTypeManager(false, beautify, state.getSkinCategory());
        }
        if (body != null) {
            // Writes the static instances that body() reads.
            BodyEffectManager.sharedInstance = new BodyEffectManager(true, body);
            BodyEffectManager.previewInstance = new BodyEffectManager(false, body);
        }
    }

    public void downloadFilter(FilterInfo info, FilterDownloadProcessor.FilterLoadListener listener, int loadMode) {
        networkCache.downloadFilter(info, listener, loadMode);
    }

    /** A finished download goes into the panel's lists. */
    public void onFilterDownloaded(FilterInfo info) {
        // The panel is told with status 2 and the current wall-clock time.
        filterPanel.updateFilterInfo(2, info, System.currentTimeMillis());
    }

    /** Applies the stored filter of that id. */
    public void loadFilterFromDb(long filterId) {
        // Reads straight from the database holder's instance; a null result is skipped by
        // applyFilterInfo.
        applyFilterInfo(com.sollanor.fuport.filter.db.FilterStorage.InstanceHolder.instance.getFilterById(filterId));
    }

    /** The camera uses the stored set, the decorate page its own set. */
    public void setPrimaryState(boolean primary) {
        // Switches every beauty, face and body accessor below between the primary and secondary
        // managers.
        state.isMainSet = primary;
    }

    //==============================================================================================
    //                                   beauty, face and body
    //==============================================================================================

    private BeautyTypeManager beautyTypes() {
        // Either manager may be null before applyCategories runs, so every caller checks for null.
        return state.isMainSet ? primaryFilterData : secondaryFilterData;
    }

    public FaceReshapeInfo getBeautyData() {
        BeautyTypeManager types = beautyTypes();
        // Gives a fresh FaceReshapeInfo when no manager exists.
        return types == null ? new FaceReshapeInfo() : types.getTypeData();
    }

    public void setBeautyData(FaceReshapeInfo info) {
        BeautyTypeManager types = beautyTypes();
        if (types != null) {
            types.saveTypeData(info);
        }
    }

    public FaceDecorateParams getDecorateData() {
        BeautyTypeManager types = beautyTypes();
        // With no manager, gives non-persistent levels for id 0, with the whole face at 50 and
        // every part at 0.
        return types == null ? new FaceDecorateParams(0L, false) : types.getCurrentDecorate();
    }

    /** Picks the face style of that id, and hands its filter to the engine. */
    public void selectFilter(long decorateId) {
        BeautyTypeManager types = beautyTypes();
        if (types != null) {
            types.setDecorateId(decorateId);
        }
        // The filter is applied even when no manager exists; an id missing from infoById gives
        // null, which applyFilterInfo skips.
        applyFilterInfo(state.infoById.get(decorateId));
    }

    /** The adjusted beauty type. */
    public void setBeautyType(int type) {
        BeautyTypeManager types = beautyTypes();
        if (types != null) {
            types.setType(type);
        }
    }

    private BodyEffectManager body() {
        // The same switch as beautyTypes, over the static BodyEffectManager instances.
        return state.isMainSet ? BodyEffectManager.sharedInstance : BodyEffectManager.previewInstance;
    }

    public BodyTypeRecord getBodyData() {
        BodyEffectManager body = body();
        // With no manager, the record is loaded for the current set instead.
        return body == null ? BodyTypeRecord.load(state.isMainSet) : body.typeRecord;
    }

    public BodyLevels getBodyShapeData() {
        BodyEffectManager body = body();
        // With no manager, gives a new BodyLevels, so changes made to it are not kept anywhere.
        return body == null ? new BodyLevels() : body.levels;
    }

    public void setBodyShapeData(BodyLevels levels) {
        BodyEffectManager body = body();
        if (body != null) {
            // Kept in memory and saved; with no manager the levels are dropped.
            body.levels = levels;
            body.saveLevels(levels);
        }
    }

    /** The adjusted body type. */
    public void setBodyType(int type) {
        BodyEffectManager body = body();
        if (body != null) {
            body.setType(type);
        }
    }

    /** The body levels changed, so they are applied to the engine again. */
    public void markBodyDirty() {
        BodyEffectManager body = body();
        if (body != null) {
            body.applied = false;
        }
    }

    /** A slider moved: the named effect takes the level (0-100). */
    public void notifyCategoryChanged(String name, int level) {
        for (CallbackHolder.ResultCallback listener : statusListeners) {
            // Listeners are called on the caller's thread, not posted as in setUiLevel.
            listener.onResult(state.isMainSet, name, level);
        }
    }

    /** Compare (false: show the original) and back (true). */
    public void notifyFaceModeChanged(boolean enabled) {
        for (CallbackHolder.ResultCallback listener : statusListeners) {
            listener.onStateChanged(state.isMainSet, enabled);
        }
    }
}
