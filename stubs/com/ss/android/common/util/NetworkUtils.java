// Stand-in for the ss common utility's NetworkUtils (outside SDK, not served): the network type, from
// the vendor common utility.
package com.ss.android.common.util;

import android.content.Context;

public final class NetworkUtils {
    private NetworkUtils() {
    }

    public static com.bytedance.common.utility.NetworkUtils.NetworkType getNetworkType(Context context) {
        return com.bytedance.common.utility.NetworkUtils.getNetworkType(context);
    }
}
