/*
 * Holds the filter panel's categories and the current selection, with two parallel selection sets,
 * main and alt, chosen by isMainSet. The accessors resourceIdMap, infoMap and infoByCategoryMap
 * all return the set picked by that flag, and addInfo writes into that set, also persisting the
 * main set's ids in category order. Categories come from the FilterStruct: addComplexionCategory
 * inserts a synthetic makeup category into the struct's list, and reloadFilterStruct must be
 * called afterwards so the categories array reflects it. buildResourceIdMap rebuilds the alt id
 * map from each category's first filter and remembers the beautify and skin categories.
 */
package com.sollanor.fuport.filter.data.data;

import android.text.TextUtils;
import android.util.LongSparseArray;

import com.sollanor.fuport.common.effectstg.EffectUtils;
import com.sollanor.fuport.common.effectstg.FilterInfo;
import com.sollanor.fuport.filter.data.FilterCategory;
import com.sollanor.fuport.filter.data.FilterStruct;
import com.sollanor.fuport.libfilter.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 滤镜数据，管理分类与滤镜信息
 */

public class FilterCache extends DataSetterBase {

  private FilterCategory beautifyCategory;
  private FilterCategory skinCategory;

  protected FilterStruct filterStruct;

  public int selectedIndex;
  public boolean isDirty = false;
  public boolean isMainSet = true;
  /** The filter panel keeps one selection (and its collected-or-normal section) across restarts. */
  public boolean newMode = true;
  public boolean hairColoringDefaultSet;
  /** Set through FilterDataCenter.setUiLevel: 1 loading, 2 loaded, 3 failed. */
  public volatile int loadStatus;

  /**
   * Starts as an empty array rather than null, so lookups made before reloadFilterStruct find
   * nothing instead of failing.
   */
  public FilterCategory[] categories = new FilterCategory[0];
  public List<Long> resourceIds = new CopyOnWriteArrayList<>();
  public LongSparseArray<FilterInfo> infoById = new LongSparseArray<>();
  /**
   * 每种分类对应的滤镜ID
   */
  public HashMap<String, Long> resourceIdByCategory = new HashMap<>();

  /**
   * 美妆子分类
   */
  public HashMap<String, FilterCategory> categoryByKey = new HashMap<>();

  /**
   * 分组的滤镜信息
   */
  public List<FilterInfo[]> infoGroups = new ArrayList<>();

  public LongSparseArray<FilterInfo> infoByIdMain = new LongSparseArray<>();
  private HashMap<String, FilterInfo> infoByCategoryMain = new HashMap<>();

  public LongSparseArray<FilterInfo> infoByIdAlt = new LongSparseArray<>();
  public HashMap<String, FilterInfo> infoByCategoryAlt = new HashMap<>();
  public HashMap<String, Long> resourceIdByCategoryAlt = new HashMap<>();
  public String mPrefix;
  public boolean isReady;

  /**
   * Linear scan that returns the first category whose name equals the argument, or null when none
   * matches or the array is empty.
   */
  public final FilterCategory findCategory(String category) {
    if (categories != null && categories.length > 0) {
      FilterCategory[] categoryArray = categories;
      for (FilterCategory filterCategory : categoryArray) {
        if (filterCategory.getCategory().equals(category)) {
          return filterCategory;
        }
      }
    }
    return null;
  }

  public final String getPrefix() {
    // The prefix is read from the effect settings on the first call and cached; while the cached
    // value is null or empty, each call reads the settings again.
    if (TextUtils.isEmpty(this.mPrefix)) {
      this.mPrefix = super.getEffectData().settings.getString(20206, "");
    }

    return this.mPrefix;
  }

  public final HashMap<String, Long> resourceIdMap() {
    return isMainSet ? this.resourceIdByCategory : this.resourceIdByCategoryAlt;
  }

  public final LongSparseArray<FilterInfo> infoMap() {
    return isMainSet ? this.infoByIdMain : this.infoByIdAlt;
  }

  /**
   * Replaces the alt map with a new one on every call, keyed by category name with that category's
   * first filter id as the value. For example, beautify with first id 101 and complexion with
   * first id 7 give {beautify=101}.
   */
  public final HashMap<String, Long> buildResourceIdMap() {
    resourceIdByCategoryAlt = new HashMap<>();
    if (categories == null || categories.length == 0) {
      return resourceIdByCategoryAlt;
    }
    FilterCategory category;
    for (int i = 0; i < categories.length; i++) {
      category = categories[i];
      // Categories with no list, an empty list or a null first entry are skipped entirely,
      // including for the beautify and skin lookups below.
      if (category != null && category.getFilterInfoList() != null && category
              .getFilterInfoList().size() > 0 && category.getFilterInfoList().get(0) != null) {
        if (!category.getCategory().equals("complexion")) {
          resourceIdByCategoryAlt
                  .put(category.getCategory(), category.getFilterInfoList().get(0).getResourceId());
        }
        // These fields are only overwritten when such a category is found, so earlier values
        // survive a rebuild that lacks them.
        if (category.getCategory().equals("beautify")) {
          beautifyCategory = category;
        }
        if (category.getCategory().equals("skin")) {
          skinCategory = category;
        }
      }
    }

    return this.resourceIdByCategoryAlt;
  }
  /**
   * Does nothing without a FilterStruct. Each category that EffectUtils.isMakeupCategory accepts
   * is recorded in categoryByKey and becomes a sub-category entry of the new category, with every
   * entry given resource id -413.
   */
  public final void addComplexionCategory() {
    if (this.filterStruct != null) {
      FilterCategory complexionCategory = new FilterCategory();
      complexionCategory.setCategory("complexion");
      complexionCategory.setDisplayName("美妆");
      complexionCategory.setIcon(R.drawable.ic_look_normal);
      complexionCategory.setSelectIcon(R.drawable.ic_look_press);
      List<FilterInfo> complexionInfos = new ArrayList();
      List<FilterCategory> list = this.filterStruct.getFilterCategoryList();
      Iterator iter = list.iterator();

      while (iter.hasNext()) {
        FilterCategory lastCategory = (FilterCategory) iter.next();
        String categoryName = lastCategory.getCategory();
        if (EffectUtils.isMakeupCategory(categoryName)) {
          this.categoryByKey.put(lastCategory.getCategory(), lastCategory);
          FilterInfo info = new FilterInfo();
          info.setIconResId(lastCategory.getIcon());
          info.setIconSelectedResId(lastCategory.getSelectIcon());
          info.setDisplayName(lastCategory.getDisplayName());
          info.setCategory(lastCategory.getCategory());
          info.setSubCategory(true);
          info.setResourceId(-413L);
          complexionInfos.add(info);
        }
      }

      complexionCategory.setFilterInfoList(complexionInfos);
      // The insert comes after the loop so the list is not changed while it is being iterated. The
      // list must already hold at least two categories or add throws IndexOutOfBoundsException,
      // and each call inserts another complexion category.
      this.filterStruct.getFilterCategoryList().add(2, complexionCategory);
    }
  }

  public final HashMap<String, FilterInfo> infoByCategoryMap() {
    return isMainSet ? this.infoByCategoryMain : this.infoByCategoryAlt;
  }

  /**
   * The id is stored in the active map before the ids are saved, so the saved list already
   * includes this selection.
   */
  public final void addInfo(FilterInfo filterInfo) {
    this.resourceIdMap().put(filterInfo.getCategory(), filterInfo.getResourceId());
    if (isMainSet) {
      List<Long> ids = new ArrayList();
      FilterCategory[] categoryArray = this.categories;

      for (FilterCategory category : categoryArray) {
        // Only the main map is read here, in the order of the categories array; categories without
        // a selection are skipped.
        if (this.resourceIdByCategory.get(category.getCategory()) != null) {
          ids.add(this.resourceIdByCategory.get(category.getCategory()));
        }
      }

      EffectUtils.saveIds(ids);
    }

    this.putInfo(filterInfo);
  }

  /** Takes the categories again from the struct's list after that list was changed. */
  public final void reloadFilterStruct() {
    if (filterStruct != null && filterStruct.getFilterCategoryList() != null) {
      categories = filterStruct.getFilterCategoryList().toArray(new FilterCategory[0]);
    }
  }

  public final void setFilterStruct(FilterStruct filterStruct) {
    this.filterStruct = filterStruct;
  }

  public final FilterStruct getFilterStruct() {
    return this.filterStruct;
  }

  /**
   * Keyed by detail type in the id map and by category in the category map, so a later info with
   * the same key replaces the earlier one.
   */
  private void putInfo(FilterInfo filterInfo) {
    if (isMainSet) {
      this.infoByIdMain.put(filterInfo.getDetailType(), filterInfo);
      this.infoByCategoryMain.put(filterInfo.getCategory(), filterInfo);
    } else {
      this.infoByIdAlt.put(filterInfo.getDetailType(), filterInfo);
      this.infoByCategoryAlt.put(filterInfo.getCategory(), filterInfo);
    }
  }

  public final FilterCategory getBeautifyCategory() {
    // Returns an empty placeholder when buildResourceIdMap has not found this category; the
    // placeholder is kept until a later rebuild finds the real one.
    if (beautifyCategory == null) {
      beautifyCategory = new FilterCategory();
    }
    return beautifyCategory;
  }

  public final FilterCategory getSkinCategory() {
    if (skinCategory == null) {
      skinCategory = new FilterCategory();
    }
    return skinCategory;
  }

  /**
   * Searches the groups in order and returns the first info with a matching resource id, skipping
   * null groups and entries; returns null if none matches.
   */
  public final FilterInfo findInfoByResourceId(long resourceId) {
    if (infoGroups == null || infoGroups.isEmpty()) {
      return null;
    }

    for (FilterInfo[] filterInfos : infoGroups) {
      if (filterInfos != null) {
        for (FilterInfo info : filterInfos) {
          if (info != null && info.getResourceId() == resourceId) {
            return info;
          }
        }
      }
    }
    return null;
  }
}
