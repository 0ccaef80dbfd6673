// Stand-in for the ad tracker SDK's event sender. The ad servers are not called: each event goes
// to the EventListener set on AdTrackerSdk, under the event's label, as JSON.
package com.bytedance.android.ad.adtracker;

import android.view.View;

import com.bytedance.android.ad.adtracker.listener.EventListener;
import com.bytedance.android.ad.adtracker.log.ExceptionLogger;
import com.bytedance.android.ad.adtracker.model.AdEvent;

import org.json.JSONException;

public final class ViewEventSender {
    public void sendViewEvent(View view, AdEvent adEvent) {
        EventListener listener = AdTrackerSdk.obtainInstance().eventListener;
        if (listener == null) {
            return;
        }
        try {
            listener.onEventV3(adEvent.getLabel(), adEvent.toJson());
        } catch (JSONException e) {
            ExceptionLogger.report();
        }
    }
}
