/*
 * Reads the filter id saved under a camera preference key and checks it against the current
 * selection and its storage record. It then scans the caller's list for a matching resource id and
 * returns that position, or -1.
 */
package com.sollanor.fuport.filter.db;

import com.sollanor.fuport.common.effectstg.FilterInfo;
import com.sollanor.fuport.common.storage.SettingsStore;

import java.util.List;

public final class DefaultFilterLocator {

    // Index of the stored default filter in the list, or -1 if it is missing, hidden, not downloaded or already selected.
    public static int findDefaultFilterIndex(List<FilterInfo> currentEffects, long selectedEffectId) {
        long defaultFilterId = SettingsStore.CameraPrefs.INSTANCE.getLong("sys_default_filter_checked_id", 0L);
        int indexId = -1;
        if (defaultFilterId > 0L && defaultFilterId != selectedEffectId) {
            // The storage call may return a cached FilterInfo. A row that cannot be read gives
            // null here, and so -1.
            FilterInfo filterInfo = FilterStorage.InstanceHolder.instance.getFilterById(defaultFilterId);
            if (filterInfo == null || !filterInfo.isVisible() || filterInfo.getDownloadStatus() != 3) {
                return indexId;
            }
            for (int i = 0; i < currentEffects.size(); i++) {
                if (defaultFilterId == currentEffects.get(i).getResourceId()) {
                    return i;
                }
            }
        }
        return indexId;
    }
}
