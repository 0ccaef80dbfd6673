/*
 * Callback for filter panel data: whole-list rebuilds and updates to a single downloaded filter.
 */
package com.sollanor.fuport.filter.filterpanel;

import com.sollanor.fuport.common.effectstg.FilterInfo;

public interface FilterDataListener {
    void onDataChanged();

    void onFilterUpdated(FilterInfo info, long time, boolean isCollected);
}
