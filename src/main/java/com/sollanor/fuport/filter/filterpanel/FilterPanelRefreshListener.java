/*
 * Receives the selected position and filter, plus mode and collected flags, on each panel refresh.
 */
package com.sollanor.fuport.filter.filterpanel;

import com.sollanor.fuport.common.effectstg.FilterInfo;

public interface FilterPanelRefreshListener {
    void onPanelRefresh(boolean newMode, int position, FilterInfo info,
                        boolean isCollected, boolean forceRefresh, boolean forceScroll);
}
