// Stand-in for the splash-ad SDK's TrackAdUrl (outside SDK, not served): sends an ad's tracking URLs.
package com.ss.android.ad.splash.core.track;

import java.util.List;

public interface TrackAdUrl {
    void track(String deviceId, List<String> urlList, boolean retry);
}
