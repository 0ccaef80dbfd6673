/*
 * Computes, once when the class loads, the pixel sizes of filter items from the screen width and
 * dimension resources. The static initializers run in textual order: filterItemSize first, then
 * unAverageFilterItemSize as four thirds of it minus TOP_MARGIN, then the clamp to the content
 * height. FuCore.mContext must be set before the class is first used.
 */
package com.sollanor.fuport.filter.data;

import com.sollanor.fuport.common.appstate.FuCore;
import com.sollanor.fuport.common.bitmap.ScreenInfo;
import com.sollanor.fuport.filter.beauty.BeautyAdapter;
import com.sollanor.fuport.libfilter.R;
import com.lemon.faceu.sdk.utils.Logger;
import com.lm.components.utils.DisplayUtils;

public final class FilterUiDataManager {

    /**
     * For example, a width of 1080 and a side margin of 30 give (1080 - 60) / 6 = 170, with
     * integer division dropping any remainder.
     */
    public static int filterItemSize = (ScreenInfo.getDisplayMetrics().widthPixels - 2 * BeautyAdapter.SIDE_MARGIN) / 6;//根据屏幕宽度动态计算大小

    public static int unAverageFilterItemSize;

    static {
        // Continuing the example, 170 × 1.333… = 226.66 truncates to 226 before TOP_MARGIN is
        // subtracted.
        unAverageFilterItemSize = (int) (filterItemSize * 1.3333333333333333333333333333333) - BeautyAdapter.TOP_MARGIN;
    }

    public static int filterItemWidth = (int) FuCore.mContext.getResources().getDimension(R.dimen.filter_item_width);


    static {
        //mUnAverageFilterItemSize不能超过滤镜内容区域的高度
        int maxFilterItemHeight = (int) FuCore.mContext.getResources().getDimension(R.dimen.choose_filter_content_height) - DisplayUtils.dpToPx(20.0F);
        if (unAverageFilterItemSize > maxFilterItemHeight) {
            unAverageFilterItemSize = maxFilterItemHeight;
        }
        Logger.d("FilterUiDataManager", "mUnAverageFilterItemSize" + unAverageFilterItemSize + ",mFilterItemSize:" + filterItemSize);
    }

}
