// Stand-in for the splash-ad SDK's UIUtils (outside SDK, not served).
package com.ss.android.ad.splash.utils;

import android.content.Context;
import android.view.View;

public final class UIUtils {
    private UIUtils() {
    }

    public static float dip2Px(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static void setViewVisibility(View view, int visibility) {
        if (view != null && view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }
}
