// Stand-in for Facebook Audience Network's SDK entry (not served; the ad service is not rebuilt):
// there is nothing to start.
package com.facebook.ads;

import android.content.Context;

public final class AudienceNetworkAds {
    private AudienceNetworkAds() {
    }

    /**
     * Empty here, unlike the SDK's initialize, which starts the SDK.
     */
    public static void initialize(Context context) {
    }
}
