/*
 * Models the parsed filter configuration, which holds a version, a URL prefix and a list of
 * categories, and merges it into FilterManager's fixed categories.
 * handleFilterInfoToCategoryStorage stamps each parsed filter and label with its category name. It
 * then copies lists and defaults onto the matching manager categories and replaces its own list
 * with the manager's. The two getAll methods flatten filters and labels across whatever list is
 * current at the time.
 */
package com.sollanor.fuport.filter.data;

import com.alibaba.fastjson.annotation.JSONField;
import com.sollanor.fuport.common.effectstg.FilterInfo;
import com.sollanor.fuport.common.effectstg.MaskedEffect;
import com.sollanor.fuport.filter.db.room.entity.FilterLabelInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Filter 配置模型
 */

public class FilterStruct implements MaskedEffect {

    @JSONField(name = "config_version")
    int mConfigVersion;
    @JSONField(name = "url_prefix")
    String mUrlPrefix;
    @JSONField(name = "category_list")
    List<FilterCategory> mFilterCategoryList; // 一级分类列表

    List<FilterInfo> mAllFilterInfoList = new ArrayList<>();

    public void handleFilterInfoToCategoryStorage() {
        List<FilterCategory> filterCategoryList = FilterManager.Holder.instance.getFilterCategoryList();

        // Requires a parsed category_list; without one, mFilterCategoryList is null and this loop
        // throws NullPointerException.
        for (FilterCategory category : mFilterCategoryList) {
            List<FilterInfo> filterInfoList = category.getFilterInfoList();
            // A category with no filter list is skipped entirely, so its labels stay unstamped and
            // its manager counterpart keeps its old data.
            if (filterInfoList == null) {
                continue;
            }
            for (FilterInfo info : filterInfoList) {
                info.setCategory(category.getCategory());
            }
            List<FilterLabelInfo> labelInfoList = category.getFilterLabelInfoList();
            if (labelInfoList != null && !labelInfoList.isEmpty()) {
                for (FilterLabelInfo labelInfo : labelInfoList) {
                    labelInfo.setCategory(category.getCategory());
                }
            }
            for (FilterCategory categoryLocal : filterCategoryList) {
                // Matches by name: a parsed lipstick category with three filters hands those three
                // to the manager's lipstick category, while a parsed name the manager lacks finds
                // no match.
                if (categoryLocal.getCategory().equals(category.getCategory())) {
                    categoryLocal.setFilterInfoList(filterInfoList);
                    categoryLocal.setFavoriteList(category.getFavoriteList());
                    categoryLocal.setDefaultSelectId(category.getDefaultSelectId());
                    categoryLocal.setFilterLabelInfoList(labelInfoList);
                    categoryLocal.setDefaultLabel(category.getDefaultLabel());
                }
            }

        }
        // Afterwards the list holds exactly the manager's categories in the manager's order, and
        // because those are the manager's own objects, the manager's state has changed too.
        mFilterCategoryList = new CopyOnWriteArrayList<>(filterCategoryList);
    }

    public int getConfigVersion() {
        return mConfigVersion;
    }

    public void setConfigVersion(int configVersion) {
        mConfigVersion = configVersion;
    }

    public String getUrlPrefix() {
        return mUrlPrefix;
    }

    public void setUrlPrefix(String urlPrefix) {
        mUrlPrefix = urlPrefix;
    }

    public List<FilterCategory> getFilterCategoryList() {
        return mFilterCategoryList;
    }

    @JSONField(name = "category_list")
    public void setFilterCategoryList(List<FilterCategory> filterCategoryList) {
        // Wrapping the list in a CopyOnWriteArrayList lets iteration run over a snapshot; a null
        // argument throws NullPointerException.
        mFilterCategoryList = new CopyOnWriteArrayList<>(filterCategoryList);
    }

    public List<FilterInfo> getAllFilterInfoList() {
        // Filled once and then reused: a non-empty list is returned as it is, so a later change of
        // category list is not reflected here.
        if (mAllFilterInfoList == null || mAllFilterInfoList.isEmpty()) {
            List<FilterInfo> list;

            for (FilterCategory categoryList : mFilterCategoryList) {
                if (categoryList == null) {
                    continue;
                }

                if ((list = categoryList.getFilterInfoList()) != null) {
                    mAllFilterInfoList.addAll(list);
                }
            }
        }
        return mAllFilterInfoList;
    }

    /**
     * 获取所有label列表
     */
    public List<FilterLabelInfo> getAllFilterLabelInfoList() {
        // Unlike getAllFilterInfoList, this builds a new list on every call, skipping null
        // categories and categories without labels.
        List<FilterLabelInfo> labelInfoList = new ArrayList<>();
        for (FilterCategory categoryList : mFilterCategoryList) {
            if (categoryList == null) {
                continue;
            }

            if (categoryList.getFilterLabelInfoList() != null) {
                labelInfoList.addAll(categoryList.getFilterLabelInfoList());
            }
        }
        return labelInfoList;
    }


}
