/*
 * Static entry point to one shared ExperimentFetcher; refresh blocks until the init future
 * completes, then delegates to the fetcher.
 */
package com.bytedance.dataplatform;

import java.util.concurrent.Future;

/**
 * 管理实验模块的初始化
 */
public final class ExperimentManager {
    private static volatile ExperimentFetcher instance;
    private static volatile Future initTask;

    /**
     * 刷新实验参数表，会先阻塞等待初始化完成
     */
    public static void refresh() {
        if (initTask == null) {
            throw new RuntimeException("ExperimentManager has not been init (refresh)");
        }
        // Any failure or interruption while waiting is swallowed, and the fetcher refresh still
        // runs.
        try {
            // wait for init to complete.
            initTask.get();
        } catch (Exception e) {
        }

        instance.refresh();
    }
}
