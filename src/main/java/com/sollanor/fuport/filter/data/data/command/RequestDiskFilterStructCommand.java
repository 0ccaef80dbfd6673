package com.sollanor.fuport.filter.data.data.command;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.sollanor.fuport.common.appstate.FuCore;
import com.sollanor.fuport.common.effectstg.EffectUtils;
import com.sollanor.fuport.common.effectstg.FilterInfo;
import com.sollanor.fuport.common.storage.SettingsStore;
import com.sollanor.fuport.filter.data.FilterCategory;
import com.sollanor.fuport.filter.data.FilterManager;
import com.sollanor.fuport.filter.data.FilterStruct;
import com.sollanor.fuport.filter.data.data.DataCallback;
import com.sollanor.fuport.filter.data.data.DataSetterBase;
import com.sollanor.fuport.filter.data.data.DownloadListener;
import com.sollanor.fuport.filter.data.data.FilterDataCenter;
import com.sollanor.fuport.filter.data.data.FilterDataRepository;
import com.sollanor.fuport.filter.db.FilterStorage;
import com.sollanor.fuport.filter.db.room.entity.FilterLabelInfo;
import com.lemon.faceu.sdk.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the filter struct from disk on first init and queues the follow-up commands. It then
 * decides whether to request a remote update. listeners stays an empty list until attach swaps in
 * the repository's list.
 */
public final class RequestDiskFilterStructCommand implements DataTask<Object>, DataCallback<FilterDataRepository> {
   private boolean isPreview;
   private FilterStorage filterDatabase;
   private SettingsStore settings;
   private List<DownloadListener> listeners = new ArrayList();

   /**
    * Called when this command is bound to a data store.
    *
    * - filterDatabase / settings / listeners pulled from the data repository
    * - isPreview taken from the main-set flag of the data center state
    */
   @Override
   public final void onResult(FilterDataRepository context) {
      FilterDataRepository dataStore = context;
      // This value is read at attach time, not in execute, so a change to isMainSet in between is
      // not seen.
      this.isPreview = FilterDataCenter.getInstance().state.isMainSet;
      this.filterDatabase = dataStore.getFilterDb();
      this.settings = dataStore.getSettings();
      this.listeners = dataStore.listeners;
   }

   /**
    * Does not fetch anything itself. It passes a SetListenersCommand that carries the listeners to
    * the data center.
    */
   private static void notifyListeners(List<DownloadListener> listeners) {
      FilterDataCenter.getInstance().addDataListener(new SetListenersCommand(listeners));
   }

   /**
    * Main execution flow:
    * 1. If the data center grants initialization:
    *    a. Load category list from FilterManager
    *    b. Read URL prefix from settings
    *    c. Collect all filter resource IDs from categories
    *    d. Query filter database for matching filters
    *    e. Distribute filter info and labels to their respective categories
    *    f. Queue the follow-up commands on FilterDataCenter
    * 2. Regardless of init path taken, check remote update eligibility:
    *    - Update once and clear the flag if region-switch flag was set
    *    - Otherwise update if last sync > 1 hour ago OR data is outdated
    */
   @Override
   public final Object execute() {
      FilterDataCenter center = FilterDataCenter.getInstance();
      // When this is false, the whole disk path is skipped and only the update check below runs.
      boolean isFirstInit = FilterDataCenter.tryMarkInitialized();

      FilterStruct filterStruct = null;

      if (isFirstInit) {
         /* ---- First initialization path ---- */

         // Step 1-1: Load filter categories from FilterManager
         FilterManager filterManager = FilterManager.Holder.instance;
         List<FilterCategory> categoryList = filterManager.getFilterCategoryList();

         // Step 1-2: Collect the ordered filter IDs of all categories.
         List<Long> orderedIds = new ArrayList<>();
         String urlPrefix = settings.getString(20206, "");

         // Both a category and a non-empty URL prefix, the one SaveFilterStructCommand writes
         // under 20206, are required.
         if (categoryList.size() != 0 && !TextUtils.isEmpty(urlPrefix)) {
            for (FilterCategory category : categoryList) {
               List<Long> categoryFilterIds = category.getFilterInfoOrderList();

               // Ids are joined in category order, and duplicates across categories are kept. Each
               // category's order list must not be null.
               orderedIds.addAll(categoryFilterIds);
            }

            // Query database for the full FilterInfo list
            List<FilterInfo> fullFilterList = filterDatabase.getFiltersByIds(orderedIds);

            // A null or empty result leaves filterStruct null, which leads to the failure branch
            // below.
            if (fullFilterList == null || fullFilterList.isEmpty()) {
               filterStruct = null;
            } else {
               filterStruct = new FilterStruct();

               // Step 1-3: Distribute filter info into corresponding categories.
               // Match each database filter to its category by comparing the category name.
               for (FilterCategory category : categoryList) {
                  List<FilterInfo> filtersForCategory = new ArrayList<>();

                  for (FilterInfo filter : fullFilterList) {
                     // A database filter whose category matches no category name is dropped from
                     // the struct.
                     if (category.getCategory().equals(filter.getCategory())) {
                         filtersForCategory.add(filter);
                     }
                     // This check sits inside the category loop, so a none filter is marked once
                     // per category. With 3 categories it is marked 3 times.
                     if (filter.isNone()) {
                        EffectUtils.putEffectId(filter.getCategory(), filter.getResourceId());
                     }
                  }

                  category.setFilterInfoList(filtersForCategory);
               }

               // Step 1-4: Distribute label info to categories.
               List<FilterLabelInfo> labelList = filterDatabase.labelDao.getAllLabels();

               // With no labels at all, categories keep their previous label lists instead of
               // getting empty ones.
               if (!labelList.isEmpty()) {
                  for (FilterCategory category : categoryList) {
                     List<FilterLabelInfo> labelsForCategory = new ArrayList<>();

                     for (FilterLabelInfo label : labelList) {
                        if (category.getCategory().equals(label.getCategory())) {
                           labelsForCategory.add(label);
                        }
                     }

                     category.setFilterLabelInfoList(labelsForCategory);
                  }
               }

               filterStruct.setFilterCategoryList(categoryList);
               filterStruct.setUrlPrefix(urlPrefix);

               // ---- Follow-up commands, queued in this order ----
               // Step 1-5a: init filter data from struct
               center.addDataListener(new InitFilterDataCommand(filterStruct));

               // Step 1-5b: init filter info (categories, groups)
               center.addDataListener(new InitFilterInfoCommand(filterStruct));

               // Step 1-5c: only when the main set is active
               if (isPreview) {
                  center.addDataListener(new SelectDefaultFilterTimedCommand());
               }

               // Step 1-5d
               center.addDataListener(new SilentLoadFilterCommand());
            }
         } else {
            // Reached when the category list is empty or the URL prefix is empty.
            Logger.e("RequestDiskFilterStructCommand", "storage is null");
         }

         // Step 1-6: Run the queued commands
         center.dispatchAll();

         // ---- Callback: if init succeeded, notify download listeners with the loaded struct ----
         if (filterStruct != null && listeners != null) {
            // Success is reported only after dispatchAll has returned.
            for (DownloadListener listener : listeners) {
               listener.onSuccess(filterStruct);
            }
         } else if (filterStruct == null) {
            // Initialization failed -- reset flag and request an update
            center = FilterDataCenter.getInstance();
            // This branch returns early, so the update check in step 2 does not run on this call.
            center.initialized.set(false);
            notifyListeners(listeners);
            return null;
         }

         // Reset initialization flag
         center = FilterDataCenter.getInstance();
         // The flag is cleared on success too, so it is false after either outcome of this block.
         center.initialized.set(false);
      }

      // ---- Step 2: Check if remote update is needed ----
      SharedPreferences sp = FuCore.mContext.getSharedPreferences("data", Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = sp.edit();

      // Step 2-1: Region switch flag set -- clear it and do one fresh sync
      boolean switchPending = sp.getBoolean("switch_region", false);

      // A pending region switch wins over the time check. The flag is cleared before the request,
      // so one switch causes one request here.
      if (switchPending) {
         editor.putBoolean("switch_region", false);
         editor.apply();
         notifyListeners(listeners);
      } else {
         // Step 2-2: Time-gap check -- refresh if last sync > 1 hour ago OR data is outdated
         long lastSync = settings.getLong(1014, 0L);
         boolean isStale = FilterDataCenter.getInstance().state.isDirty;
         long timeGap = System.currentTimeMillis() - lastSync;
         // 3600000 ms is one hour. With the default lastSync of 0 the gap is always larger, so a
         // refresh is requested. A sync 59 minutes ago that is not outdated requests nothing.
         boolean needRefresh = timeGap > 3600000L || isStale;

         if (needRefresh) {
            notifyListeners(listeners);
         }
      }

      return null;
   }
}
