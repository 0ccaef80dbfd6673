/*
 * Holds the dispatch executor in a static field that AdEventDispatcher creates lazily.
 */
package com.bytedance.android.ad.adtracker.executor;

import java.util.concurrent.ExecutorService;

public final class ExecutorHolder {

    // 分发线程池，首次分发事件时创建
    public static ExecutorService es;
}
