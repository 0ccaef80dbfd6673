/*
 * Holds one top-level category of filters or makeup, parsed by fastjson from keys such as
 * category, resource_list, default_favorite and label, plus display data set locally.
 * FilterManager creates one instance per known category, and FilterStruct later copies parsed
 * lists and defaults into those instances. The is*Type checks compare the raw category string with
 * fixed keys, the same keys CategoryResMap maps to display strings.
 */
package com.sollanor.fuport.filter.data;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.sollanor.fuport.common.effectstg.FilterInfo;
import com.sollanor.fuport.filter.db.room.entity.FilterLabelInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 滤镜，美妆一级分类
 */

public class FilterCategory {

    @JSONField(name = "category")
    String category;
    @JSONField(name = "resource_list")
    List<FilterInfo> filterInfoList;
    /**
     * Starts as an empty list, while the other lists stay null until they are set or parsed;
     * FilterManager replaces it with ids read from preferences.
     */
    List<Long> filterInfoOrderList = new ArrayList<>();
    @JSONField(name = "default_favorite")
    List<Long> mFavoriteList;
    private int mIcon;
    private int mSelectIcon;
    private String mDisplayName;
    List<FilterCategory> secondCategoryList;
    private long mNoneFilterInfoId;
    @JSONField(name="default_selected")
    long mDefaultSelectId;

    //妆容标签
    @JSONField(name = "label")
    List<FilterLabelInfo> filterLabelInfoList;
    //妆容默认标签
    @JSONField(name="default_label")
    long defaultLabel;

    public FilterCategory(FilterCategory category) {
        copy(category);
    }

    /**
     * Copies references, not contents, so the lists are shared with the source; category is read
     * through getCategory, so a null source category becomes "" in the copy.
     */
    private void copy(FilterCategory category) {
        this.category = category.getCategory();
        this.mDisplayName = category.getDisplayName();
        this.mIcon = category.getIcon();
        this.mDefaultSelectId = category.getDefaultSelectId();
        this.mSelectIcon = category.getSelectIcon();
        this.filterInfoList = category.getFilterInfoList();
        this.filterInfoOrderList = category.getFilterInfoOrderList();
        this.secondCategoryList = category.getSecondCategoryList();
        this.mFavoriteList = category.getFavoriteList();
        this.mNoneFilterInfoId = category.getNoneFilterInfoId();
        this.filterLabelInfoList = category.getFilterLabelInfoList();
    }

    public FilterCategory() {
    }

    public String getCategory() {
        // Never returns null: a null or empty category becomes "", which callers then compare with
        // equals.
        return TextUtils.isEmpty(category) ? "" : category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public List<FilterInfo> getFilterInfoList() {
        return filterInfoList;
    }

    public void setFilterInfoList(List<FilterInfo> filterInfoList) {
        this.filterInfoList = filterInfoList;
    }

    public List<Long> getFilterInfoOrderList() {
        return filterInfoOrderList;
    }

    public void setFilterInfoOrderList(List<Long> filterInfoOrderList) {
        this.filterInfoOrderList = filterInfoOrderList;
    }

    public String getDisplayName() {
        // Falls back to the raw category field rather than getCategory, so this returns null when
        // both are unset.
        if (TextUtils.isEmpty(mDisplayName)) {
            return category;
        } else {
            return mDisplayName;
        }
    }

    public void setDisplayName(String displayName) {
        this.mDisplayName = displayName;
    }

    public int getIcon() {
        return mIcon;
    }

    public void setIcon(int icon) {
        this.mIcon = icon;
    }

    public int getSelectIcon() {
        return mSelectIcon;
    }

    public void setSelectIcon(int selectIcon) {
        this.mSelectIcon = selectIcon;
    }

    public List<Long> getFavoriteList() {
        return mFavoriteList;
    }

    /**
     * The setter repeats the JSON name, so fastjson binds default_favorite to this method rather
     * than to a name derived from the setter.
     */
    @JSONField(name = "default_favorite")
    public void setFavoriteList(List<Long> favoriteList) {
        this.mFavoriteList = favoriteList;
    }

    /**
     * Reports the detail type of the first FilterInfo only, without looking at later entries; a
     * null or empty list gives -1.
     */
    public int getCategoryDetailType() {
        if (filterInfoList != null && !filterInfoList.isEmpty()) {
            return filterInfoList.get(0).getDetailType();
        } else {
            return -1;
        }
    }

    public List<FilterCategory> getSecondCategoryList() {
        return secondCategoryList;
    }

    public void setSecondCategoryList(List<FilterCategory> secondCategoryList) {
        this.secondCategoryList = secondCategoryList;
    }

    /**
     * These checks read the field directly, so a null category gives false here instead of being
     * treated as "".
     */
    public boolean isFilterType() {
        return "filter".equals(this.category);
    }

    public boolean isBlusherType() {
        return "blusher".equals(this.category);
    }

    public boolean isLipstickType() {
        return "lipstick".equals(this.category);
    }

    public boolean isEyebrowsType() {
        return "eyebrows".equals(this.category);
    }

    public boolean isShadowType() {
        return "shadow".equals(this.category);
    }

    public boolean isEyelineType() {
        return "eyeliner".equals(this.category);
    }

    public boolean isEyeShadowType() {
        return "eye shadow".equals(this.category);
    }

    public boolean isBeautifyType() {
        return "beautify".equals(this.category);
    }

    public boolean isHairColoringType() { return "hair coloring".equals(this.category); }

    public boolean isComplexionType() {
        return "complexion".equals(this.category);
    }

    public boolean isBodyType() {
        return "body_reshape".equals(this.category);
    }

    public boolean isSkinType(){
        return "skin".equals(this.category);
    }
    
    public boolean isContactsType() {
        return "contacts".equals(this.category);
    }

    public long getNoneFilterInfoId() {
        return mNoneFilterInfoId;
    }

    public void setNoneFilterInfoId(long noneFilterInfoId) {
        this.mNoneFilterInfoId = noneFilterInfoId;
    }

    public long getDefaultSelectId() {
        return mDefaultSelectId;
    }

    @JSONField(name = "default_selected")
    public void setDefaultSelectId(long defaultSelectId) {
        mDefaultSelectId = defaultSelectId;
    }

    /**
     * True for eight keys only; beautify, body_reshape, filter, skin, complexion and any other key
     * give false.
     */
    public boolean isNewComplexionGroup() {
        return "lipstick".equals(this.category)
                || "blusher".equals(this.category)
                || "eyebrows".equals(this.category)
                || "shadow".equals(this.category)
                || "eye shadow".equals(this.category)
                || "eyeliner".equals(this.category)
                || "hair coloring".equals(this.category)
                || "contacts".equals(this.category);
    }

    public List<FilterLabelInfo> getFilterLabelInfoList() {
        return filterLabelInfoList;
    }

    public void setFilterLabelInfoList(List<FilterLabelInfo> filterLabelInfoList) {
        this.filterLabelInfoList = filterLabelInfoList;
    }

    public long getDefaultLabel() {
        return defaultLabel;
    }

    public void setDefaultLabel(long defaultLabel) {
        this.defaultLabel = defaultLabel;
    }

}
