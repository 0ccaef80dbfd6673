/*
 * Contract for forwarding URL-list events with a timestamp and extra string; AdTrackerSdk
 * implements both.
 */
package com.bytedance.android.ad.adtracker.callback;

import java.util.List;

/**
 * 负责转发事件
 */
public interface EventTracker {

    void trackEvent(List<String> urls, long ts, String logExtra);

    void trackEventWithType(List<String> list, long ts, String logExtra);
}
