/*
 * Sets the locale on the base context, records launch timestamps and, in the main process only,
 * runs the startup sequence. That sequence covers crash reporting, media and module setup, launch
 * tasks, broadcast receivers, performance reporting, and an upgrade manager built on a pool
 * thread. Any other process only schedules crash reporting ten seconds later and skips the rest.
 * The static instance is set in onCreate and serves as the performance host's context, so it is
 * null until onCreate runs.
 */
package com.sollanor.fuport.core;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.LocaleList;

import androidx.annotation.NonNull;

import com.sollanor.fuport.common.appstate.FuCore;
import com.sollanor.fuport.common.download.DownloadCompleteReceiver;
import com.sollanor.fuport.common.storage.SettingsStore.CameraPrefs;
import com.sollanor.fuport.common.utlis.ChannelUtils;
import com.sollanor.fuport.contants.Constants;
import com.sollanor.fuport.core.launch.LaunchInitManager;
import com.sollanor.fuport.datareport.manager.StatsReporter;
import com.sollanor.fuport.ktmain.ModuleInitializer;
import com.sollanor.fuport.performance.AppLaunchMonitor;
import com.sollanor.fuport.performance.PerformanceHost;
import com.sollanor.fuport.performance.PerformanceMonitor;
import com.sollanor.fuport.upgrade.UpgradeConfig;
import com.sollanor.fuport.upgrade.UpgradeFileManager;
import com.sollanor.fuport.upgrade.UpgradeInfoManager;
import com.sollanor.fuport.upgrade.UpgradeLog;
import com.sollanor.fuport.upgrade.UpgradeManager;
import com.sollanor.fuport.upgrade.ActivityResumeCallback;
import com.sollanor.fuport.upgrade.InitializedRunnable;
import com.lemon.faceu.plugin.camera.location.AppLocationServiceImp;
import com.lemon.ltcommon.crash.RepeatedStartupCrashProtector;
import com.lemon.media.MediaCore;
import com.lm.components.log.CrashReport;
import com.lm.components.threadpool.ThreadPools;
import com.lm.components.utils.AppUtils;
import com.lm.components.utils.DirUtils;

import java.util.HashMap;
import java.util.Locale;

/**
 * The application object. Full startup runs only in the main process "com.elrivik.sweetface".
 */
public final class FaceuApplication extends Application {

    /**
     * Assigned in onCreate in every process, before the main-process check.
     */
    public static FaceuApplication instance;

    @Override
    protected void attachBaseContext(Context context) {
        // On API 24 and above, the base context is replaced by one created from a configuration
        // set to the saved locale, so resources use that locale from the start. On older versions
        // the locale is set only by applyLocale at the end of onCreate.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
            // Empty when no supported language is saved, which makes resolveLocale fall back to
            // the system default.
            String language = LocaleUtils.getSavedLanguage(context);
            Resources resources = context.getResources();
            Locale locale = LocaleUtils.resolveLocale(language);
            Configuration configuration = resources.getConfiguration();
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
                configuration.setLocale(locale);
                LocaleList localeList=new LocaleList(locale);
                configuration.setLocales(localeList);
                context = context.createConfigurationContext(configuration);
            }
        }
        super.attachBaseContext(context);
        // Taken after the base context is attached; onCreate adds appCreateStart and appCreateEnd
        // to the same monitor.
        AppLaunchMonitor.processStart = System.currentTimeMillis();
        AppUtils.init(this);

        // Camera preferences are preloaded only in the main process; other processes skip this
        // step.
        if (DirUtils.isProcess(this, "com.elrivik.sweetface")) {
        CameraPrefs.INSTANCE.preloadAll();
        }
    }

    @Override
    public void onCreate() {
        AppLaunchMonitor.appCreateStart = System.currentTimeMillis();
        super.onCreate();
        instance = this;

        if (!DirUtils.isProcess(this, "com.elrivik.sweetface")) {
            // Non-main processes post crash-report init to the main looper with a 10000 ms delay,
            // then return and skip the rest of startup.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    CrashReport.Companion.getInstance().init();
                }
            }, 10000);
            return;
        }

        CrashReport.Companion.getInstance().init();
        MediaCore.INSTANCE.init(this);

        ModuleInitializer.init(this,"faceu_oversea");



        new LaunchInitManager(this).onApplicationCreate();

        // Directory setup runs on a pool thread named "startInitialize", so it may still be
        // running after onCreate returns.
        ThreadPools.post(new DirInitRunnable(instance), "startInitialize");


        IntentFilter downloadFilter = new IntentFilter();
        downloadFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // Registered on the application context and not unregistered in this class, so it receives
        // broadcasts for the whole process lifetime.
        getApplicationContext().registerReceiver(new DownloadCompleteReceiver(), downloadFilter);
        //注册广播监听网络变化
        IntentFilter netWorkFilter = new IntentFilter();
        netWorkFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        netWorkFilter.addAction(Intent.ACTION_SCREEN_ON);
        getApplicationContext().registerReceiver(new NetworkChangedReceiver(), netWorkFilter);
        //重复崩溃保护
        RepeatedStartupCrashProtector.Companion.getInstance().protect(this);
        // The host forwards performance events to the stats reporter, hands out the static
        // instance as its context, and runs monitor work on the shared thread pool.
        PerformanceMonitor.init(new PerformanceHost() {

            @Override
            public void report(@NonNull String str, HashMap<String, Object> hashMap) {
                StatsReporter.reportEventWithParams(str, hashMap);
            }

            @Override
            @NonNull
            public Context getContext() {
                return FaceuApplication.instance;
            }

            @Override
            public void post(@NonNull Runnable runnable, @NonNull String str) {
                ThreadPools.post(runnable, str);
            }
        });
         AppLocationServiceImp.locationEnable = true;
        //初始化升级
        initUpgrade(this);
        AppLaunchMonitor.appCreateEnd = System.currentTimeMillis();
        // Applied last to the application's resources. On versions below API 24 this is the only
        // point where the saved language takes effect.
        LocaleUtils.applyLocale(this, LocaleUtils.getSavedLanguage(this));
    }

    /** Sets up the in-app upgrade manager (also called by the live start, ShellApplication). */
    public static void initUpgrade(final Application application) {
        // All upgrade setup runs on a pool thread. Only InitializedRunnable goes back to the main
        // thread, and it is posted after the manager is fully wired.
        ThreadPools.post(new Runnable() {
            @Override
            public void run() {
                UpgradeConfig upgradeConfig = new UpgradeConfigImpl();
                upgradeConfig.taskExecutor=new ThreadPoolTaskExecutor();
                upgradeConfig.logger = new UpgradeLoggerImpl();
                upgradeConfig.buildVersionCode = FuCore.getCore().getCurrentVersionCode();
                upgradeConfig.versionName = "5.5.4";
                upgradeConfig.application = application;
                upgradeConfig.appId = Constants.APP_ID;
                upgradeConfig.appName = Constants.APP_NAME;
                // ChannelUtils must be initialized before CHANNEL is read for the config.
                ChannelUtils.init(application);
                upgradeConfig.channel = ChannelUtils.CHANNEL;
                // The shared singleton is filled in order. The info manager must exist before
                // setUpgradeInfo passes its upgrade info to the file manager, and the handler must
                // be set before the final post uses it.
                UpgradeManager upgradeManager = UpgradeManager.SingletonHolder.instance;
                upgradeManager.handler = new Handler(Looper.getMainLooper());
                upgradeManager.config = upgradeConfig;
                upgradeManager.dialogController = new UpgradeFileManager(upgradeConfig);
                upgradeManager.upgradeInfoManager = new UpgradeInfoManager(upgradeConfig);
                upgradeManager.dialogController.setUpgradeInfo(upgradeManager.upgradeInfoManager.getUpgradeInfo());
                if (upgradeConfig.logger != null) {
                    UpgradeLog.logger = upgradeConfig.logger;
                }
                // When no upgrade is available, any cached upgrade files are cleared.
                if (!upgradeManager.upgradeInfoManager.hasUpgradeAvailable()) {
                    upgradeManager.dialogController.clearCache();
                }
                // Registered on the application, so every activity's lifecycle events reach
                // ActivityResumeCallback with this manager and config.
                upgradeConfig.application.registerActivityLifecycleCallbacks(new ActivityResumeCallback(upgradeManager, upgradeConfig));
                upgradeManager.handler.post(new InitializedRunnable(upgradeManager));
            }
        }, "initUpgrade");
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

}
