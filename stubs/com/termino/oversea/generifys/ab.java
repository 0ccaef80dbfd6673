// Stand-in for the com.termino.oversea ad helpers (outside code, not served; the ad service is not rebuilt):
// no interstitial is ever loaded, so there is none to show or destroy.
package com.termino.oversea.generifys;

import android.app.Activity;

public final class ab {
    private ab() {
    }

    public static void fbFullscreenads_action(Activity activity) {
    }

    public static void destroyInterstitialAds() {
    }
}
