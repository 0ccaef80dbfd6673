/*
 * Contract for each filter panel entry: view type, stable id and optional filter data.
 */
package com.sollanor.fuport.filter.filterpanel.item;

import com.sollanor.fuport.common.effectstg.FilterInfo;

public interface FilterItem {

    int getType();

    long getItemId();

    FilterInfo getFilterInfo();

}
