/*
 * Runs the SDK's one-time setup. The first init call copies the builder's settings into
 * GlobalInfo, fills in default executors, saves the device id and starts loading splash data;
 * later calls do nothing.
 */
package com.ss.android.ad.splash.core;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ss.android.ad.splash.SplashAdInitServiceBuilder;
import com.ss.android.ad.splash.SplashAdRealTimeDataLoader;
import com.ss.android.ad.splash.monitor.SplashAdMonitorEventManager;

import java.util.concurrent.Executors;

/**
 * @Description 广告sdk初始化入口
 */

public final class InitHelper {

    private volatile static boolean sInit = false;

    private InitHelper() {
    }

    public static void init(@NonNull Context context, SplashAdInitServiceBuilder builder) {
        if (!sInit) {
            synchronized (InitHelper.class) {
                if (!sInit) {
                    doInit(context.getApplicationContext(), builder);
                    // sInit is set only after doInit returns, so if doInit throws, the next init
                    // call runs the setup again.
                    sInit = true;
                }
            }
        }
    }

    private static void doInit(@NonNull Context context, @Nullable SplashAdInitServiceBuilder builder) {
        // Stored before anything else, so that GlobalInfo.getContext is already set for every
        // later step.
        GlobalInfo.setContext(context);

        if (builder != null) {
            GlobalInfo.setCommonParams(builder.getCommonParams());
            GlobalInfo.setExtraParams(builder.getExtraParams());

            // Each missing executor falls back to a new single-thread executor of its own, so the
            // default network, schedule and track queues don't share a thread.
            GlobalInfo.setNetWorkExecutor(
                    builder.getNetWorkExecutor() != null ? builder.getNetWorkExecutor() : Executors.newSingleThreadExecutor());
            GlobalInfo.setScheduleDispatcher(
                    builder.getScheduleDispatcherExecutor() != null ? builder.getScheduleDispatcherExecutor() : Executors.newSingleThreadExecutor());
            GlobalInfo.setTrackDispatcher(
                    builder.getTrackDispatcherExecutor() != null ? builder.getTrackDispatcherExecutor() : Executors.newSingleThreadExecutor());
            GlobalInfo.setSupportRealTimeRequestAd(builder.isSupportRealTimeRequestAd());
            GlobalInfo.setSplashWorkOperation(builder.getSplashWorkOperation());
        } else {
            // Without a builder only the executors are set; common params are left as they are, so
            // with none set earlier, saveDeviceId below saves nothing.
            GlobalInfo.setNetWorkExecutor(Executors.newSingleThreadExecutor());
            GlobalInfo.setScheduleDispatcher(Executors.newSingleThreadExecutor());
            GlobalInfo.setTrackDispatcher(Executors.newSingleThreadExecutor());
        }
        // Runs after setCommonParams, so the device id it persists comes from this builder.
        GlobalInfo.saveDeviceId();
        // 获取开屏广告信息
        SplashAdRealTimeDataLoader.getInstance().requestRealTimeAdData();
        SplashAdLocalDataLoader.getInstance().loadLocalSplashDataSync();

        SplashAdMonitorEventManager.getInstance().splashSDKInit();
    }
}
