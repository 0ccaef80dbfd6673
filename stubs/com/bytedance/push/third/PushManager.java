// Stand-in for the push SDK's third-party channel manager (com.bytedance.push.third.PushManager,
// outside SDK, not served): the vendor channels (FCM and the phone makers' push) are not rebuilt,
// so none is available.
package com.bytedance.push.third;

import android.content.Context;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    public static PushManager inst() {
        return INSTANCE;
    }

    public boolean isPushAvailable(Context context, int type) {
        return false;
    }
}
