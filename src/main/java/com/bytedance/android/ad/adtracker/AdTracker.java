/*
 * Public entry point: getInstance always returns the AdTrackerSdk singleton, so callers code
 * against this abstract type while init, listener and tracking calls land on that one object.
 */
package com.bytedance.android.ad.adtracker;

import android.content.Context;

import com.bytedance.android.ad.adtracker.callback.EventTracker;
import com.bytedance.android.ad.adtracker.listener.EventListener;
import com.bytedance.android.ad.adtracker.setting.AdTrackerSetting;

public abstract class AdTracker implements EventTracker {

    public static AdTracker getInstance() {
        return AdTrackerSdk.obtainInstance();
    }

    public abstract void init(Context context, AdTrackerSetting adTrackerSetting);

    public abstract void setEventListener(EventListener listener);
}
