/*
 * Runs the same default-selection pass as SelectDefaultFilterCommand over the FilterCache handed
 * in by onResult, which must run before execute. It differs in three ways. Any body_reshape
 * category, not just a leading one, shifts the entries after it. infoById is filled while holding
 * this command's monitor. The saved filter is checked against the cache's own infos through
 * findInfoByResourceId rather than the database singleton. The selection is then saved to
 * EffectUtils and published to FilterDataCenter.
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
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public final class SelectDefaultFilterTimedCommand implements DataTask<Object>, DataCallback<FilterCache>
{

    private FilterCache filterData;

    public SelectDefaultFilterTimedCommand()
    {
    }

    /**
     * Updates the cache's resourceIdByCategory and infoById in place and returns null; with no
     * categories, nothing is saved or published.
     */
    private Void selectDefaultFilters()
    {
        FilterCategory categories[] = filterData.categories;
        if(categories != null)
        {
            // Works on a copy; moves the categories after "body_reshape" one slot forward
            categories = Arrays.copyOf(categories, categories.length);
            // Once body_reshape is seen at index i, each later entry is copied one slot left: for
            // [filter, body_reshape, skin], the first two slots become filter and skin.
            // Arrays.copyOf keeps the cache's own array unchanged.
            int i = -1;
            for(int j = 0; j < categories.length; j++)
                if(i >= 0)
                    categories[j - 1] = categories[j];
                else
                if(TextUtils.equals(categories[j].getCategory(), "body_reshape"))
                    i = j;

        }
        HashMap selectedIds = filterData.resourceIdByCategory;
        List infoGroups = filterData.infoGroups;
        if(categories != null && categories.length != 0)
        {
            HashMap categoryById = new HashMap(10);
            synchronized(this)
            {
                LongSparseArray infoById = filterData.infoById;
                // infoGroups entry g takes the category at index g of the shifted copy, so group
                // order and category order must match. A repeated resource id keeps the last
                // group's category and info.
                for(int groupIndex = 0; groupIndex < infoGroups.size(); groupIndex++)
                {
                    for(int infoIndex = 0; infoIndex < ((FilterInfo[])infoGroups.get(groupIndex)).length; infoIndex++)
                    {
                        categoryById.put(((FilterInfo[])infoGroups.get(groupIndex))[infoIndex].getResourceId(), categories[groupIndex].getCategory());
                        infoById.put(((FilterInfo[])infoGroups.get(groupIndex))[infoIndex].getResourceId(), ((FilterInfo[])infoGroups.get(groupIndex))[infoIndex]);
                    }

                }

            }
            // Restores saved ids into the cache's shared map, skipping ids with no known category
            // and any that belong to beautify. A later saved id overrides an earlier one in the
            // same category.
            List storedIds = EffectUtils.getSavedIds();
            int idIndex = 0;
            while(idIndex < storedIds.size()) 
            {
                String category = (String)categoryById.get(storedIds.get(idIndex));
                if(category != null && !"beautify".equals(category))
                    selectedIds.put(category, storedIds.get(idIndex));
                idIndex++;
            }
            // Defaults are used only when nothing was restored. The order is the category's
            // defaultSelectId if infoById holds it, else the first info in its list, else no
            // entry.
            if(selectedIds.size() == 0)
            {
                FilterCategory allCategories[] = categories;
                int count = allCategories.length;
                for(int k = 0; k < count; k++)
                {
                    FilterCategory filterCategory = allCategories[k];
                    if(filterCategory != null)
                    {
                        boolean hasDefault = filterData.infoById.get(filterCategory.getDefaultSelectId()) != null;
                        if(hasDefault)
                            selectedIds.put(filterCategory.getCategory(), filterCategory.getDefaultSelectId());
                        else
                        if(filterCategory.getFilterInfoList() != null && !filterCategory.getFilterInfoList().isEmpty() && filterCategory.getFilterInfoList().get(0) != null)
                            selectedIds.put(filterCategory.getCategory(), filterCategory.getFilterInfoList().get(0).getResourceId());
                    }
                }

            }
            // The flag on the cache limits this override to the first pass, so later passes keep
            // whatever hair coloring was restored.
            if(!filterData.hairColoringDefaultSet)
            {
                selectedIds.put("hair coloring", EffectUtils.getEffectId("hair coloring"));
                filterData.hairColoringDefaultSet = true;
            }
            // body_reshape is dropped from the selection. beautify and skin follow the
            // BeautyTypeManager whenever FilterDataCenter has one.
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
                // A saved filter survives only if the cache knows it, it is visible, and its
                // useStatus is 1, the value UpdateFilterInfoCommand gives to filters still in the
                // latest data.
                FilterInfo filterInfo = filterData.findInfoByResourceId(filterId);
                if(filterInfo == null || !filterInfo.isVisible() || filterInfo.getUseStatus() != 1)
                {
                    // A stored default of 0 or below skips directly to the first-filter fallback;
                    // otherwise it must pass the same three checks.
                    long defaultFilterId = SettingsStore.CameraPrefs.INSTANCE.getLong("sys_default_filter_checked_id", 0L);
                    Logger.i("SelectDefaultFilterCommand", (new StringBuilder("defaultFilterId->")).append(defaultFilterId).toString());
                    {
                        FilterInfo defaultFilterInfo = defaultFilterId > 0L ? filterData.findInfoByResourceId(defaultFilterId) : null;
                        Logger.i("SelectDefaultFilterCommand", (new StringBuilder("defaultFilterInfo->")).append(defaultFilterInfo).toString());
                        if(defaultFilterInfo != null && defaultFilterInfo.isVisible() && defaultFilterInfo.getUseStatus() == 1)
                        {
                            selectedIds.put("filter", defaultFilterId);
                        } else
                        {
                            // Falls back to the first filter of the "filter" category
                            FilterCategory filterCategory = filterData.findCategory("filter");
                            // When the filter category is missing or empty, the rejected id is
                            // left in place.
                            if(filterCategory != null && filterCategory.getFilterInfoList() != null && !filterCategory.getFilterInfoList().isEmpty() && filterCategory.getFilterInfoList().get(0) != null)
                                selectedIds.put("filter", filterData.findCategory("filter").getFilterInfoList().get(0).getResourceId());
                        }
                    }
                }
            }
            // Saved ids follow the shifted category order and skip categories with no selection.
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
