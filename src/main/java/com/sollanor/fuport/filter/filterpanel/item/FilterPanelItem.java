/*
 * Wraps one filter as a regular panel entry and gives it an id that differs between the collected
 * area and the main list.
 */
package com.sollanor.fuport.filter.filterpanel.item;

import androidx.annotation.Keep;

import com.sollanor.fuport.common.effectstg.FilterInfo;
import com.sollanor.fuport.filter.filterpanel.FilterPanelConstants;

@Keep
public class FilterPanelItem implements FilterItem {
    FilterInfo mFilterInfo;

    boolean mIsCollectedAreaItem;

    public FilterPanelItem(FilterInfo filterInfo) {
        mFilterInfo = filterInfo;
    }

    @Override
    public int getType() {
        return FilterPanelConstants.itemViewType;
    }

    @Override
    public long getItemId() {
        // With resource id 42 the id is 42 in the main list and -42 in the collected area, so one
        // filter shown in both places keeps two distinct ids; with no filter it is invalidId.
        return mFilterInfo != null ? (mIsCollectedAreaItem ? -mFilterInfo.getResourceId() : mFilterInfo.getResourceId())
                : FilterPanelConstants.invalidId;
    }

    @Override
    public FilterInfo getFilterInfo() {
        return mFilterInfo;
    }

    public void setIsCollectedAreaItem(boolean isCollectedAreaItem) {
        mIsCollectedAreaItem = isCollectedAreaItem;
    }

    public boolean isCollectionAreaItem() {
        return mIsCollectedAreaItem;
    }
}
