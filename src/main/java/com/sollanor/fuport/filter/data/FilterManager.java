/*
 * Builds and holds a fixed list of filter categories in one shared instance reached through
 * Holder. The constructor takes FuCore.mContext, opens FilterCategoryPrefs and builds fourteen
 * categories in a set order. Each category gets a display string through CategoryResMap and a
 * stored filter order from preferences. getFilterCategoryList hands out copies of the list that
 * still contain the same FilterCategory objects, which FilterStruct then fills with parsed
 * filters.
 */
package com.sollanor.fuport.filter.data;

import android.content.Context;
import android.text.TextUtils;

import com.sollanor.fuport.common.appstate.FuCore;
import com.sollanor.fuport.common.effectstg.MakeupNames;
import com.lm.components.utils.DirUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Filter Category 管理类
 */

public final class FilterManager {

    public List<FilterCategory> mFilterCategoryList;
    public FilterCategoryPrefs prefs;
    private Context context;

    public FilterManager() {
        // FuCore.mContext must already be set when Holder is first used, because opening the
        // preferences calls a method on it straight away.
        context = FuCore.mContext;
        prefs = new FilterCategoryPrefs(context);
        initCategories();
    }

    /**
     * The order is beautify, body_reshape, filter, nine makeup names, then white and
     * wrinkles_teeth, fourteen in all; FilterStruct adopts this order.
     */
    private void initCategories() {
        mFilterCategoryList = new ArrayList<>();

        for(String category : new String[] { "beautify", }) {
            FilterCategory filterCategory = new FilterCategory();
            filterCategory.setCategory(category);
            initCategory(context, filterCategory);
            mFilterCategoryList.add(filterCategory);
        }
        for(String category : new String[] { "body_reshape", }) {
            FilterCategory filterCategory = new FilterCategory();
            filterCategory.setCategory(category);
            initCategory(context, filterCategory);
            mFilterCategoryList.add(filterCategory);
        }
        for(String category : new String[] { "filter", }) {
            FilterCategory filterCategory = new FilterCategory();
            filterCategory.setCategory(category);
            initCategory(context, filterCategory);
            mFilterCategoryList.add(filterCategory);
        }
        // 只取前 9 个分类
        String[] categories = MakeupNames.Categories.getNames();
        // Throws if getNames yields fewer than nine names, and each name must be a CategoryResMap
        // key or initCategory throws.
        for (int i = 0; i < 9; i++) {
            String category = categories[i];
            FilterCategory filterCategory = new FilterCategory();
            filterCategory.setCategory(category);
            initCategory(context, filterCategory);
            mFilterCategoryList.add(filterCategory);
        }

        // 添加一个 white 虚拟的Category
        {
            FilterCategory filterCategory = new FilterCategory();
            filterCategory.setCategory("white");
            initCategory(context, filterCategory);
            mFilterCategoryList.add(filterCategory);
        }
        // 添加一个 wrinkles_teeth 虚拟的Category
        {
            FilterCategory filterCategory = new FilterCategory();
            filterCategory.setCategory("wrinkles_teeth");
            initCategory(context, filterCategory);
            mFilterCategoryList.add(filterCategory);
        }
    }

    private void initCategory(Context context, FilterCategory filterCategory) {
        String category = filterCategory.getCategory();
        filterCategory.setDisplayName(context.getString(CategoryResMap.getResIdByCategory(category)));

        loadFilterInfoOrder(filterCategory);
    }

    public final List<FilterCategory> getFilterCategoryList() {
        synchronized (this) {
            if (mFilterCategoryList == null) {
                return null;
            }

            // Returns a new list under the lock, so callers may reorder it, but its elements are
            // the manager's own objects.
            return new ArrayList<>(mFilterCategoryList);
        }
    }

    public final void setFilterCategoryList(final List<FilterCategory> categoryList) {
        synchronized (this) {
            synchronized (this) {
                // Replaces the contents in place and keeps the same list object; a null
                // categoryList makes addAll throw after clear has already emptied it.
                if (mFilterCategoryList != null) {
                    mFilterCategoryList.clear();
                    mFilterCategoryList.addAll(categoryList);
                }
            }

        }
    }

    private void loadFilterInfoOrder(FilterCategory category) {
        if (category == null || TextUtils.isEmpty(category.getCategory())) {
            return;
        }
        // The preference key is the category name and the value is a comma-separated list of ids;
        // with no value, the category keeps its empty order list.
        String filterOrder = prefs.getString(category.getCategory());
        String[] res = null;
        if (TextUtils.isEmpty(filterOrder)) {
            return;
        } else {
            res = filterOrder.split(",");
        }
        List<Long> filterInfoOrderList = new ArrayList<>();
        for (String re : res) {
            // Each piece goes through DirUtils.safeParseLong with default 0L, so "12,7" becomes
            // [12, 7].
            filterInfoOrderList.add(DirUtils.safeParseLong(re, 0L));
        }
        category.setFilterInfoOrderList(filterInfoOrderList);
    }

    public static final class Holder {
        /**
         * Created when Holder is first touched; class initialization makes this run only once,
         * even across threads.
         */
        public static FilterManager instance = new FilterManager();
    }
}
