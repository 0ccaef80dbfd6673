/*
 * Contract for tracking an ad event tied to a specific view.
 */
package com.bytedance.android.ad.adtracker.callback;

import android.view.View;

import com.bytedance.android.ad.adtracker.model.AdEvent;

/**
 * 负责转发View相关的追踪
 */
public interface ViewTracker {

    void trackView(View view, AdEvent adEvent);
}
