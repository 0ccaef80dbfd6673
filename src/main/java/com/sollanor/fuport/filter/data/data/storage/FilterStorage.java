/*
 * Contract for reading, saving and updating whole lists of FilterInfo records.
 */
package com.sollanor.fuport.filter.data.data.storage;

import com.sollanor.fuport.common.effectstg.FilterInfo;

import java.util.List;

public interface FilterStorage {
    List<FilterInfo> getFilterInfoList();
    void saveFilterInfoList(List<FilterInfo> filters);
    void updateFilterInfoList(List<FilterInfo> filters);
}
