/*
 * Checks that the SDK is initialized and enabled, then hands each view and event pair to one
 * dispatcher thread, which passes it to the singleton's event sender. With a single-thread
 * executor, events reach the sender in the order dispatch was called.
 */
package com.bytedance.android.ad.adtracker;

import android.view.View;

import com.bytedance.android.ad.adtracker.executor.DispatcherThreadFactory;
import com.bytedance.android.ad.adtracker.executor.ExecutorHolder;
import com.bytedance.android.ad.adtracker.log.TrackLog;
import com.bytedance.android.ad.adtracker.model.AdEvent;

import java.util.concurrent.Executors;

/**
 * Ad事件转发器，
 * 负责将view和AdEvent提交到分发线程，交由ViewEventSender处理
 */
public final class AdEventDispatcher {

    AdEventDispatcher() {
    }

    public final void dispatch(View view, AdEvent adEvent) {
        AdTrackerSdk sdkInstance = AdTrackerSdk.obtainInstance();
        // The && short-circuits, so setting, which stays null until init succeeds, is read only
        // once initialized is true.
        if (!(sdkInstance.initialized && sdkInstance.setting.isEnable())) {
            TrackLog.decorateWithCaller("ByteAdTracker is not available now");
            return;
        }
        if (ExecutorHolder.es == null) {
            ExecutorHolder.es = Executors.newSingleThreadExecutor(new DispatcherThreadFactory());
        }
        ExecutorHolder.es.submit(new Runnable() {
            @Override
            public final void run() {
                AdTrackerSdk.obtainInstance().eventSender.sendViewEvent(view, adEvent);
            }
        });
    }
}
