// Stand-in for the com.termino.oversea ad helpers (outside code, not served; the ad service is not rebuilt):
// no exit ad is ever loaded, so showing one on Back finishes the activity at once.
package com.termino.oversea.generifys;

import android.app.Activity;

public final class AdsHelper {
    private AdsHelper() {
    }

    public static void loadNativeAdsExit(Activity activity) {
    }

    public static void showAds(Activity activity) {
        activity.finish();
    }
}
