/*
 * Process-wide singleton that holds the application context, setting and listener, and turns track
 * calls into C2STrackEvent objects passed to its dispatcher. init must succeed before trackEvent
 * or trackEventWithType do anything; until then they log and return. The dispatcher repeats the
 * initialized and enabled check before queueing work.
 */
package com.bytedance.android.ad.adtracker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;

import com.bytedance.android.ad.adtracker.listener.EventListener;
import com.bytedance.android.ad.adtracker.log.TrackLog;
import com.bytedance.android.ad.adtracker.model.AdEvent;
import com.bytedance.android.ad.adtracker.model.C2STrackEvent;
import com.bytedance.android.ad.adtracker.setting.AdTrackerSetting;

import java.util.List;

import org.json.JSONObject;

public final class AdTrackerSdk extends AdTracker {

    /**
     * volatile lets the unsynchronized first null check in obtainInstance see a fully constructed
     * instance.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile AdTrackerSdk instance;
    private Context mContext;
    public AdTrackerSetting setting;
    public EventListener eventListener;
    /**
     * Set only by a successful init with non-null context and setting, and never reset.
     */
    boolean initialized = false;
    ViewEventSender eventSender = new ViewEventSender();
    private AdEventDispatcher viewDispatcher = new AdEventDispatcher();

    private AdTrackerSdk() {
    }

    public static AdTrackerSdk obtainInstance() {
        if (instance == null) {
            synchronized (AdTrackerSdk.class) {
                if (instance == null) {
                    instance = new AdTrackerSdk();
                }
            }
        }
        return instance;
    }

    @Override
    public final void init(Context context, AdTrackerSetting adTrackerSetting) {
        // Repeat calls after a successful init are ignored, so the first context and setting win;
        // a failed init leaves initialized false and can be retried.
        if (this.initialized) {
            return;
        }
        TrackLog.decorateWithCaller("AdTrackerSDK: 1.0.0-rc.6/10000");
        if (context == null || adTrackerSetting == null) {
            TrackLog.decorateWithCaller("ByteAdTracker init incorrectly, context or setting is null");
        } else {
            // Keeping the application context rather than the passed one avoids holding an
            // Activity in this static singleton.
            this.mContext = context.getApplicationContext();
            this.setting = adTrackerSetting;
            this.initialized = true;
        }
    }

    @Override
    public final void setEventListener(EventListener eventListener) {
        this.eventListener = eventListener;
    }


    @Override
    public final void trackEvent(List<String> list, long ts, String cid) {
        if (!isInitialized()) {
            return;
        }
        // Sends type 0 with a null view; trackEventWithType differs only in passing type 2.
        sendEvent(null, -1, list, 0, false, ts, cid, null);
    }


    @Override
    public final void trackEventWithType(List<String> list, long ts, String cid) {
        if (!isInitialized()) {
            return;
        }
        sendEvent(null, -1, list, 2, false, ts, cid, null);
    }

    /**
     * Wraps the URIs, type, tag flag, timestamp and cid into one event and hands it to the
     * dispatcher with the view.
     */
    private void sendEvent(View view, long label, List<String> uris, int type, boolean needTag, long ts, String cid, JSONObject log) {
        C2STrackEvent c2STrackEvent = new C2STrackEvent(-1, uris, type, needTag, ts, cid, log);
        dispatchView(view, c2STrackEvent);
    }

    private void dispatchView(View view, AdEvent adEvent) {
        viewDispatcher.dispatch(view, adEvent);
    }

    private boolean isInitialized() {
        if (!initialized) {
            TrackLog.decorateWithCaller("AdTrackerSDK not initialized correctly, make sure AdTrackerSDK.init(Context,AdTrackerSetting) has yet been called");
        }
        return initialized;
    }

}
