/*
 * Computes pixel sizes for a row of four items from the current screen width, after subtracting a
 * fixed side area and gaps. The side area and gaps are dp values converted to pixels once, when
 * the class loads.
 */
package com.sollanor.fuport.uimodule;

import com.sollanor.fuport.common.bitmap.ScreenInfo;
import com.lm.components.utils.DisplayUtils;

public final class LayoutSizes {
    private static int gapSize = DisplayUtils.dpToPx(40.0F);
    private static int sideWidth = DisplayUtils.dpToPx(100.0F);
    private static int itemGap = DisplayUtils.dpToPx(20.0F);
    private static int cachedWidth = -1;
    private static int cachedHeight = -1;

    public static int calcItemWidth() {
        // Example at 1080 px width and density 3 (gap 120, side 300): (1080 - 300 - 240) / 4 =
        // 135; integer division drops any remainder.
        return (ScreenInfo.getDisplayMetrics().widthPixels - sideWidth - gapSize * 2) / 4;
    }

    public static int calcNarrowItemWidth() {
        // With the same inputs and itemGap 60: (1080 - 300 - (240 + 60) * 2) / 4 = 45, so
        // calcItemStep gives 45 + 120 + 60 = 225.
        return (ScreenInfo.getDisplayMetrics().widthPixels - sideWidth - (gapSize * 2 + itemGap) * 2) / 4;
    }

    public static int calcItemStep() {
        return calcNarrowItemWidth() + gapSize + itemGap;
    }

    public static int calcDefaultItemWidth() {
        return calcItemWidth();
    }

    public static int calcAltItemStep() {
        return calcNarrowItemWidth() + gapSize + itemGap;
    }

}
