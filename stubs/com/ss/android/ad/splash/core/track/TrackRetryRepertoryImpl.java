// Stand-in for the splash-ad SDK's TrackRetryRepertoryImpl (outside SDK, not served): the store of
// tracking URLs to retry; the stand-in tracker retries none, so it keeps nothing.
package com.ss.android.ad.splash.core.track;

import android.content.Context;

public class TrackRetryRepertoryImpl {
    public TrackRetryRepertoryImpl(Context context) {
    }
}
