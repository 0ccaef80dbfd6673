// Stand-in for the com.termino.oversea ad helpers (outside code, not served; the ad service is not rebuilt):
// no banner is ever loaded, so the given layout is left as it is.
package com.termino.oversea.generifys;

import android.view.View;

public final class BannerAds {
    private BannerAds() {
    }

    public static void fbBannerWithView(View layout) {
    }
}
