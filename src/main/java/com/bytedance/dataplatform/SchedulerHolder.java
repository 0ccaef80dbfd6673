/*
 * One shared single-thread scheduler, so tasks queued on it never run concurrently.
 */
package com.bytedance.dataplatform;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * 持有单线程调度器
 */
final class SchedulerHolder {
    static ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
}
