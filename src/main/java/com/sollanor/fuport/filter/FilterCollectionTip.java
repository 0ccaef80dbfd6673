/*
 * Decides whether a filter-collection tip should appear after a save or share, and keeps the tip's
 * popup in a static field so any caller can dismiss it.
 */
package com.sollanor.fuport.filter;

import android.os.Bundle;
import android.widget.PopupWindow;

import com.sollanor.fuport.common.effectstg.FilterInfo;
import com.sollanor.fuport.common.storage.SettingsStore;
import com.sollanor.fuport.filter.data.data.FilterDataCenter;
import com.sollanor.fuport.filter.db.FilterStorage;

import java.util.HashMap;

public final class FilterCollectionTip {
    public static PopupWindow popup;

    /**
     * True only when all three hold: the bundle reports a save or share, the pref flag is 1 (its
     * default), and the selected filter is not collected. Example: a save, no stored pref and a
     * filter with collectionTime 0 give true.
     */
    public static boolean shouldShowCollectionTip(Bundle bundle) {
        boolean isRightAct = bundle != null
                && (bundle.getBoolean("has_save_behavior", false) || bundle.getBoolean("has_share_behavior", false));
        boolean isFilterCollected = false;
        HashMap categoryIds = FilterDataCenter.getInstance().getSelectedIds(true);
        if (categoryIds != null && categoryIds.get("filter") != null) {
            // Read through Number, so both Integer and Long values work.
            long filterId = ((Number)categoryIds.get("filter")).longValue();
            FilterInfo filterInfo = FilterStorage.InstanceHolder.instance.getFilterById(filterId);
            // A collectionTime above 0 marks the filter as collected; a filter that is not found
            // counts as not collected.
            if (filterInfo != null && filterInfo.getCollectionTime() > 0L) {
                isFilterCollected = true;
            }
        }
        boolean isNeedShow = (SettingsStore.CameraPrefs.INSTANCE.getInt("sys_need_show_filter_collection_tip", 1)) == 1;

        return isNeedShow && isRightAct && !isFilterCollected;
    }

    /**
     * Does nothing when the popup was never set or is no longer showing.
     */
    public static void dismissPopup() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }

    }
}
