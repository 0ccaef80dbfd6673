/*
 * Derives pixel sizes for the gallery layout from the real screen height and the notch status bar
 * height, both read through the app-wide context.
 */
package com.sollanor.fuport.decorate

import com.sollanor.fuport.common.appstate.FuCore
import com.sollanor.fuport.common.bitmap.ScreenInfo
import com.lm.components.utils.ScreenUtils

object GalleryLayoutHelper {
    // 屏幕高度 - 固定区域(210dp) - 状态栏偏移
    @JvmStatic
    internal fun getViewHeight(): Int {
        return ScreenInfo.getRealScreenHeight(FuCore.getContext()) - ScreenInfo.dpToPx(
                210f
            ) - getStatusBarOffset()
    }

    // 50dp 加上刘海状态栏高度(减 30)，无刘海时为 0
    @JvmStatic
    internal fun getStatusBarOffset(): Int {
        // For example, if dpToPx(50f) gives 150 and the notch bar is 80px, the offset is 150 + (80
        // - 30) = 200.
        return ScreenInfo.dpToPx(50f) + (if (ScreenUtils
                .getNotchStatusBarHeight(FuCore.getContext()) > 0) ScreenUtils
                .getNotchStatusBarHeight(FuCore.getContext()) - 30 else 0)
    }
}
