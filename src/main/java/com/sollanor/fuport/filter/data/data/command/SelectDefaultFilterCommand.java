/*
 * Works out which resource id is selected in each filter category and publishes that selection. It
 * labels every FilterInfo in the cache's infoGroups with its category, restores saved ids, and
 * falls back to per-category defaults when nothing was restored. It then applies fixed overrides
 * for hair coloring, beautify and skin, and a visibility check on the filter choice. The result is
 * saved to EffectUtils in category order and pushed to FilterDataCenter. onResult must supply the
 * FilterCache before execute runs, since every step reads it.
 */
package com.sollanor.fuport.filter.data.data.command;

import android.text.TextUtils;
import android.util.LongSparseArray;

import com.sollanor.fuport.common.effectstg.EffectUtils;
import com.sollanor.fuport.common.effectstg.FilterInfo;
import com.sollanor.fuport.common.storage.SettingsStore;
import com.sollanor.fuport.filter.BeautyTypeManager;
import com.sollanor.fuport.filter.data.FilterCategory;
import com.sollanor.fuport.filter.data.data.DataCallback;
import com.sollanor.fuport.filter.data.data.DataSetterBase;
import com.sollanor.fuport.filter.data.data.FilterCache;
import com.sollanor.fuport.filter.data.data.FilterDataCenter;
import com.lemon.faceu.sdk.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class SelectDefaultFilterCommand implements DataTask<Object>, DataCallback<FilterCache>
{
    private FilterCache filterData;

    public SelectDefaultFilterCommand()
    {
    }

    /**
     * Mutates the cache's resourceIdByCategory and infoById in place and returns null; when the
     * cache has no categories, nothing is saved or published.
     */
    private Void selectDefaultFilters()
    {
        FilterCategory categories[] = filterData.categories;
        if(categories != null)
        {
            // Moves the categories after a leading "body_reshape" one slot forward
            categories = categories.clone();
            // i records where body_reshape was found. The shift only happens when it sits at index
            // 0, in which case every later entry is copied one slot left; a body_reshape anywhere
            // else moves nothing. The clone keeps the cache's own array unchanged.
            int i = -1;
            for(int j = 0; j < categories.length; j++)
                if(i >= 0)
                {
                    if(i == 0)
                        categories[j - 1] = categories[j];
                } else
                if(TextUtils.equals(categories[j].getCategory(), "body_reshape"))
                    i = j;

        }
        // selectedIds is the cache's own map, so every put and remove below changes shared state,
        // and setSelectedFilters later receives it.
        HashMap selectedIds = filterData.resourceIdByCategory;
        List infoGroups = filterData.infoGroups;
        LongSparseArray infoById = filterData.infoById;
        if(categories != null && categories.length != 0)
        {
            HashMap categoryById = new HashMap(10);
            // infoGroups entry g is labelled with categories[g] of the shifted copy, so the two
            // must line up by index. A resource id that appears in several groups keeps the last
            // category and info.
            for(int groupIndex = 0; groupIndex < infoGroups.size(); groupIndex++)
            {
                for(int infoIndex = 0; infoIndex < ((FilterInfo[])infoGroups.get(groupIndex)).length; infoIndex++)
                {
                    categoryById.put(((FilterInfo[])infoGroups.get(groupIndex))[infoIndex].getResourceId(), categories[groupIndex].getCategory());
                    infoById.put(((FilterInfo[])infoGroups.get(groupIndex))[infoIndex].getResourceId(), ((FilterInfo[])infoGroups.get(groupIndex))[infoIndex]);
                }

            }

            // Saved ids whose category is unknown, or is beautify, are skipped; when two saved ids
            // share a category, the later one wins.
            List storedIds = EffectUtils.getSavedIds();
            int idIndex = 0;
            while(idIndex < storedIds.size()) 
            {
                String category = (String)categoryById.get(storedIds.get(idIndex));
                if(category != null && !"beautify".equals(category))
                    selectedIds.put(category, storedIds.get(idIndex));
                idIndex++;
            }
            // Defaults are computed only when no saved id could be restored at all, so a single
            // restored category suppresses defaults for all the others.
            if(selectedIds.size() == 0)
            {
                FilterCategory allCategories[] = categories;
                int count = allCategories.length;
                for(int k = 0; k < count; k++)
                {
                    FilterCategory filterCategory = allCategories[k];
                    if(filterCategory != null)
                    {
                        // A category's defaultSelectId counts only if infoById holds that id.
                        // Otherwise the first entry of its info list is used, and a category with
                        // neither gets no selection.
                        boolean hasDefault = filterData.infoById.get(filterCategory.getDefaultSelectId()) != null;
                        if(hasDefault)
                        {
                            Logger.d("TestTag", (new StringBuilder()).append(filterCategory.getDefaultSelectId()).append(",").append(filterCategory.getCategory()).toString());
                            selectedIds.put(filterCategory.getCategory(), filterCategory.getDefaultSelectId());
                        } else
                        if(filterCategory.getFilterInfoList() != null && !filterCategory.getFilterInfoList().isEmpty() && filterCategory.getFilterInfoList().get(0) != null)
                        {
                            selectedIds.put(filterCategory.getCategory(), filterCategory.getFilterInfoList().get(0).getResourceId());
                            Logger.d("TestTag", (new StringBuilder("2-->")).append(filterCategory.getCategory()).append(",").append(filterCategory.getFilterInfoList().get(0).getResourceId()).toString());
                        } else
                        {
                            filterCategory.getFilterInfoList();
                            Logger.d("TestTag", (new StringBuilder("3-->")).append(filterCategory.getCategory()).toString());
                        }
                    }
                }

            }
            // Hair coloring is taken from EffectUtils once per cache, and that overwrites any
            // restored value. The flag stops it from being reapplied on later runs.
            if(!filterData.hairColoringDefaultSet)
            {
                selectedIds.put("hair coloring", EffectUtils.getEffectId("hair coloring"));
                filterData.hairColoringDefaultSet = true;
            }
            // body_reshape never keeps a selection. beautify and skin always take the
            // BeautyTypeManager's values when one exists, replacing anything restored above.
            selectedIds.remove("body_reshape");
            BeautyTypeManager beautyTypeManager = FilterDataCenter.getInstance().primaryFilterData;
            if(beautyTypeManager != null)
            {
                selectedIds.put("beautify", beautyTypeManager.getTypeData().decorateId);
                selectedIds.put("skin", beautyTypeManager.getTypeData().skinId);
            }
            Long filterId = (Long)selectedIds.get("filter");
            if(filterId != null)
            {
                FilterInfo filterInfo = com.sollanor.fuport.filter.db.FilterStorage.InstanceHolder.instance.getFilterById(filterId);
                // useStatus 1 is what UpdateFilterInfoCommand gives to filters present in the
                // latest data, and 2 marks those that dropped out. An offline, hidden or unknown
                // saved filter is therefore replaced.
                if(filterInfo == null || !filterInfo.isVisible() || filterInfo.getUseStatus() != 1)
                {
                    // UpdateFilterInfoCommand writes this id for a remote info with detail type 5.
                    // The default of 0, or any value not above 0, skips straight to the
                    // first-filter fallback.
                    long defaultFilterId = SettingsStore.CameraPrefs.INSTANCE.getLong("sys_default_filter_checked_id", 0L);
                    Logger.i("SelectDefaultFilterCommand", (new StringBuilder("defaultFilterId->")).append(defaultFilterId).toString());
                    {
                        FilterInfo defaultFilterInfo = defaultFilterId > 0L ? com.sollanor.fuport.filter.db.FilterStorage.InstanceHolder.instance.getFilterById(Long.valueOf(defaultFilterId)) : null;
                        Logger.i("SelectDefaultFilterCommand", (new StringBuilder("defaultFilterInfo->")).append(defaultFilterInfo).toString());
                        if(defaultFilterInfo != null && defaultFilterInfo.isVisible() && defaultFilterInfo.getUseStatus() == 1)
                        {
                            selectedIds.put("filter", defaultFilterId);
                        } else
                        {
                            // Falls back to the first filter of the "filter" category
                            FilterCategory filterCategory = filterData.findCategory("filter");
                            // If the filter category is missing or empty, the rejected filter id
                            // stays selected.
                            if(filterCategory != null && filterCategory.getFilterInfoList() != null && !filterCategory.getFilterInfoList().isEmpty() && filterCategory.getFilterInfoList().get(0) != null)
                                selectedIds.put("filter", filterData.findCategory("filter").getFilterInfoList().get(0).getResourceId());
                        }
                    }
                }
            }
            // Ids are saved in the order of the shifted category array. A category without a
            // selection contributes nothing, so the list can be shorter than the array.
            ArrayList selectedList = new ArrayList();
            FilterCategory allCategories[] = categories;
            int count = allCategories.length;
            for(int k = 0; k < count; k++)
            {
                FilterCategory filterCategory = allCategories[k];
                if(selectedIds.get(filterCategory.getCategory()) != null)
                    selectedList.add(selectedIds.get(filterCategory.getCategory()));
            }

            EffectUtils.saveIds(selectedList);
        }
        if(categories == null || categories.length == 0)
            return null;
        FilterDataCenter.getInstance().filterPanel.restoreSelection();
        FilterDataCenter.getInstance().setSelectedFilters(selectedIds);
        return null;
    }

    @Override
    public final void onResult(FilterCache dataSetter)
    {
        filterData = dataSetter;
    }

    @Override
    public final Object execute()
    {
        return selectDefaultFilters();
    }
}
