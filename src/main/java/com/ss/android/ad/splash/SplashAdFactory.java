/*
 * Static entry point to the splash ad code. One SplashAdManagerImpl instance serves as the
 * manager, the lifecycle handler and the UI configure object. Each getter first calls
 * InitHelper.init with the context and a null builder, then returns that shared instance.
 */
package com.ss.android.ad.splash;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ss.android.ad.splash.core.InitHelper;
import com.ss.android.ad.splash.core.SplashAdManagerImpl;

public class SplashAdFactory {
    private static SplashAdManager sSplashManager;
    private static SplashAdLifecycleHandler sSplashAdLifecycleHandler;
    private static SplashAdUIConfigure sSplashAdUiConfigure;

    static {
        sSplashManager = SplashAdManagerImpl.getInstance();
        // Both casts act on the same object, so SplashAdManagerImpl.getInstance() must implement
        // all three interfaces, or loading this class throws ClassCastException.
        sSplashAdLifecycleHandler = (SplashAdLifecycleHandler) sSplashManager;
        sSplashAdUiConfigure = (SplashAdUIConfigure) sSplashAdLifecycleHandler;
    }

    private SplashAdFactory() {
    }

    @Deprecated
    public static void init(@NonNull Context context) {
        // Same as init(context, null).
        InitHelper.init(context, null);
    }

    public static void init(@NonNull Context context, @Nullable SplashAdInitServiceBuilder builder) {
        InitHelper.init(context, builder);
    }

    @NonNull
    public static SplashAdManager getSplashAdManager(@NonNull Context context) {
        // Init runs with a null builder on every get, so a builder reaches InitHelper only through
        // init(context, builder).
        InitHelper.init(context, null);
        return sSplashManager;
    }

    @NonNull
    public static SplashAdLifecycleHandler getSplashAdLifeCycleHandler(@NonNull Context context) {
        InitHelper.init(context, null);
        return sSplashAdLifecycleHandler;
    }

    public static SplashAdUIConfigure getSplashAdUiConfigure(@NonNull Context context) {
        InitHelper.init(context, null);
        return sSplashAdUiConfigure;
    }
}
