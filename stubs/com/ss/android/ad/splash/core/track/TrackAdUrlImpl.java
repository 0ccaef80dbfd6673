// Stand-in for the splash-ad SDK's TrackAdUrlImpl (outside SDK, not served): sends each tracking URL
// through the app's SplashNetWork on the track dispatcher; failed URLs are not retried.
package com.ss.android.ad.splash.core.track;

import android.content.Context;

import com.ss.android.ad.splash.SplashNetWork;
import com.ss.android.ad.splash.core.GlobalInfo;

import java.util.ArrayList;
import java.util.List;

public class TrackAdUrlImpl implements TrackAdUrl {
    public TrackAdUrlImpl(Context context, TrackRetryRepertoryImpl retryRepertory) {
    }

    @Override
    public void track(String deviceId, List<String> urlList, boolean retry) {
        final List<String> urls = new ArrayList<>(urlList);
        GlobalInfo.getTrackDispatcher().execute(new Runnable() {
            @Override
            public void run() {
                SplashNetWork netWork = GlobalInfo.getNetWork();
                for (String url : urls) {
                    if (netWork != null) {
                        netWork.sendTrackUrl(url);
                    }
                }
            }
        });
    }
}
