/*
 * Runs the app's startup initialization from the application create callback, and only when a
 * fixed package is found installed on the device. onApplicationCreate wraps the work in a systrace
 * section and logs how long the synchronous part took. initModules calls the module initializers
 * one after another on the calling thread and posts device info, remote A/B setup and display
 * metrics to background pools. initLog sets the log directory and either attaches a located
 * ALogService or configures ALog locally. removeVolatileCache rotates the volatile cache
 * directory. The constructor stores itself in a companion field, so that field holds the last
 * manager constructed.
 */
package com.sollanor.fuport.core.launch

import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Trace
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.WindowManager
import com.android.log.ALogService
import com.sollanor.fuport.d.ALogSettings
import com.sollanor.fuport.d.ConfigHolder
import com.sollanor.fuport.business.guidance.ScoreGuideWatcher
import com.sollanor.fuport.business.operation.H5SurveyManager
import com.sollanor.fuport.common.appstate.FuCore
import com.sollanor.fuport.common.bitmap.ScreenInfo
import com.sollanor.fuport.common.storage.SettingsStore
import com.sollanor.fuport.compatibility.SvrDeviceInfo
import com.sollanor.fuport.contants.AssistProviderReader
import com.sollanor.fuport.contants.Constants
import com.sollanor.fuport.contants.UrlHostManagerV2
import com.sollanor.fuport.core.ablib.AbLibManager
import com.sollanor.fuport.core.ablib.AbLibUpdater
import com.sollanor.fuport.core.launch.init.CameraInit
import com.sollanor.fuport.core.launch.init.DownloadInit
import com.sollanor.fuport.core.launch.init.EffectEngineInit
import com.sollanor.fuport.core.launch.init.FilterInit
import com.sollanor.fuport.core.launch.init.GalleryModuleInit
import com.sollanor.fuport.core.launch.init.ModuleInit
import com.sollanor.fuport.core.launch.init.NetModuleInit
import com.sollanor.fuport.core.launch.init.NetworkInit
import com.sollanor.fuport.core.launch.init.PermissionModuleInit
import com.sollanor.fuport.core.launch.init.PushModuleInit
import com.sollanor.fuport.core.launch.init.ShareModuleInit
import com.sollanor.fuport.core.launch.init.UpgradeInit
import com.sollanor.fuport.core.launch.init.analytics.ReportInit
import com.sollanor.fuport.effect.executor.EffectRecommendSubCore
import com.sollanor.fuport.effect.executor.EffectSubCore
import com.sollanor.fuport.launch.deferred.DeferredInitializer
import com.sollanor.fuport.setting.general.command.GeneralCommandManager
import com.lemon.faceu.openglfilter.movie.MediaConfig
import com.lemon.faceu.sdk.audio.AudioContext
import com.lemon.faceu.sdk.utils.Logger
import com.lemon.ltcommon.extension.AppContext as ContextHolder
import com.lm.components.log.Logger as LogDispatcher
import com.lm.components.log.util.AgileLogger
import com.lm.components.log.util.AppContext
import com.lm.components.report.ReportFacade
import com.lm.components.thread.event.Event
import com.lm.components.thread.event.EventBus
import com.lm.components.thread.event.EventListener
import com.lm.components.thread.task.TaskRunner
import com.lm.components.thread.thread.TaskType
import com.lm.components.threadpool.ThreadPools
import com.lm.components.utils.DeviceInfo.DeviceInfoUtils
import com.lm.components.utils.DirUtils
import com.lm.components.utils.DisplayUtils
import com.lm.components.utils.FileUtils
import com.ss.android.agilelogger.ALog
import com.ss.android.agilelogger.ALogConfig
import my.maya.android.sdk.service_seek.ServiceLocator
import java.io.File

/**
 * Holds the context that each initializer and helper receives; the companion helpers take it as a
 * parameter instead of reading this field.
 */
class LaunchInitManager(private val mContext: Context) {

    /**
     * Every construction overwrites the companion instance, and this class never reads it back.
     */
    init {
        instance = this
    }

    /**
     * The Trace calls below sit behind matching SDK_INT checks, so on older releases neither begin
     * nor end runs and the sections stay balanced.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    fun onApplicationCreate() {

        val startInitTime = System.currentTimeMillis()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Trace.beginSection("Fu#onApplicationCreate")
        }

        // When the package check is false, no module is initialized and only the timing log below
        // runs.
        if (isSweetFaceInstalled) {
            initModules()
        }

        // The time is wall-clock milliseconds for the synchronous work only. For example, a start
        // of 1000 and an end of 1450 logs 450. Tasks posted to pools are not counted.
        Logger.d(TAG, "onApplicationCreate cost time = " + (System.currentTimeMillis() - startInitTime))

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Trace.endSection()
        }

    }


    /**
     * Called from initModules after NetworkInit and the device-info post, and before the upgrade,
     * report and later initializers. isLog is true only when the assist provider returns exactly
     * "true". It decides logcat output, ALog debug mode, and whether ALog files are encrypted and
     * compressed.
     */
    private fun initLog() {

        // Sets the shared LOG_DIR under internal files. The local ALog branch below builds the
        // same path again on its own.
        Constants.LOG_DIR = mContext.filesDir.path + File.separator + "logs"

        val logDir = Constants.LOG_DIR
        DirUtils.ensureDirectory(logDir, false)

        var isLog = false
        val logToLogcat = AssistProviderReader.queryProvider(mContext, "pref_log_to_logcat")
        if (!TextUtils.isEmpty(logToLogcat) && logToLogcat == "true") {
            isLog = true
        }

        val activity = mContext

        var alog: ALogService? = null
        // When an ALogService is registered, its sink is added at once, but its init runnable is
        // posted to the main looper to run 3000 ms later.
        var threadPurger = ServiceLocator.getService(ALogService::class.java)
        if (threadPurger != null) {
            alog = threadPurger

            val msg = "找到ALog服务" + alog + "\n" + "isLog = " + isLog
            val alogSink = Logger.AlogSink(alog!!)
            LogDispatcher.addSink(alogSink)

            val mainHandler = Handler(activity.mainLooper)
            mainHandler.postDelayed(Logger.AlogInitRunnable(alog!!, isLog), 3000L)

        } else {

            // With no registered service, ALog is set up from ALogSettings. An exception inside
            // the try block skips the rest of that block, and the AgileLogger sink is still added
            // afterwards.
            ConfigHolder()
            val alogSettings = ALogSettings()
            val enable = alogSettings.enabled
            val dirSize = alogSettings.maxDirSize
            val perSizeTmp = alogSettings.perSize

            AppContext.mContext = activity.applicationContext

            try {
                ALog.setDebug(isLog)
                com.bytedance.common.utility.Logger.i("alog", "init alog enable: $enable" + " maxDirSize: " + dirSize + " perSize: " + perSizeTmp)

                // When the settings disable ALog, only the debug flag is set and no file logging
                // is configured.
                if (enable) {
                    val logDirPath = activity.filesDir.absolutePath + File.separator + "logs"

                    val dir = File(logDirPath)
                    if (!dir.exists()) {
                        dir.mkdirs()
                    }

                    // Encryption and compression are on exactly when logcat output is off: isLog
                    // true gives plain, uncompressed files, and isLog false gives encrypted,
                    // compressed ones.
                    val config = ALogConfig
                        .Builder(activity)
                        .setMaxDirSize(dirSize)
                        .setPerSize(perSizeTmp)
                        .setEncrypt(!isLog)
                        .setCompress(!isLog)
                        .setLogDirPath(logDirPath)
                        .setLevel(2)
                        .build()

                    ALog.setsPackageClassName("")
                    ALog.init(config)
                }

            } catch (e: Exception) {
            }

            val sink = AgileLogger()
            LogDispatcher.addSink(sink)
        }

        // In both branches the dispatcher is switched to match isLog, after its sink has been
        // added.
        LogDispatcher.setEnabled(isLog)
        LogDispatcher.setEnabled(isLog)

    }

    /**
     * The package check is evaluated again on each access; the result is not cached.
     */
    private val isSweetFaceInstalled: Boolean
        get() = DirUtils.isPackageInstalled(mContext, "com.elrivik.sweetface")

    /**
     * Runs the initializers in sequence on the caller's thread. ContextHolder.context is set first
     * so that later steps can reach it. Device info, remote settings and display metrics are
     * posted to pools and may still be running while later steps proceed.
     */
    private fun initModules() {

        ContextHolder.context = mContext

        val networkInit = NetworkInit()
        networkInit.init(mContext)

        // When SvrDeviceInfo.init leaves DeviceInfoUtils.sName null, check is called with an empty
        // string as a fallback.
        val deviceInfoTask = Runnable {
            SvrDeviceInfo.init(false)

            if (DeviceInfoUtils.sName == null) {
                DeviceInfoUtils.check("");
            }
        }
        ThreadPools.post(deviceInfoTask, "initDeviceInfo")
        initLog()

        val upgradeInit = UpgradeInit()
        upgradeInit.init(mContext)

        val reportInit = ReportInit();
        reportInit.init(mContext)

        val downloadInit = DownloadInit();
        downloadInit.init(mContext)

        val netModuleInit = NetModuleInit();
        netModuleInit.init(mContext)

        val pushModuleInit = PushModuleInit()
        pushModuleInit.init(mContext)

        UrlHostManagerV2.init(mContext)

        // The A/B library is requested with true only for new users or users upgraded from an old
        // install. The updater is started for every user.
        val remoteSettingTask = Runnable {
            if (FuCore.getCore().isNewUser || FuCore.getCore().upgradedFromOld) {
                AbLibManager.getInstance().requestAbLib(true)
            }
            AbLibUpdater.getInstance().start()
        }
        ThreadPools.post(remoteSettingTask, "initRemoteSettings")

        // When the assist provider is available, the dispatcher log level is set to 0, which the
        // following message reports as verbose logging.
        val owner = AssistProviderReader.isProviderAvailable(mContext);
        if (owner) {
            LogDispatcher.setLogLevel(0)
            Logger.i(TAG, "have assist, log verbose message")
        }

        GeneralCommandManager.init()
        val filterInit = FilterInit()
        filterInit.init(mContext)

        AudioContext.init(mContext)
        val galleryInit: ModuleInit = GalleryModuleInit()
        galleryInit.init(mContext)

        val cameraInit: ModuleInit = CameraInit()
        cameraInit.init(mContext)

        val permissionInit: ModuleInit = PermissionModuleInit()
        permissionInit.init(mContext)

        System.currentTimeMillis()

        ScoreGuideWatcher.getInstance().init()
        H5SurveyManager.getInstance().init()

        EventBus.getInstance().addListener("ClearCacheEvent", object : EventListener {
            override fun onEvent(event: Event) {
            }
        })

        // Copies any stored bitrate overrides into MediaConfig. This happens after the camera,
        // gallery and filter initializers have already run.
        applyMediaBitrateConfig()

        initDeviceMetricsLater(mContext)
        removeVolatileCache()

        EffectSubCore.singleInstance.init()
        EffectRecommendSubCore.init()

        // Writes 0 to this camera preference on every launch, replacing whatever value was stored
        // before.
        SettingsStore.CameraPrefs.INSTANCE.setInt("sys_story_template_func_enable", 0)

        // The effect engine is initialized last, after both effect sub-cores.
        val effectEngineInit: ModuleInit = EffectEngineInit()
        effectEngineInit.init(mContext)

    }

    /**
     * Acts only when the cache dir exists and the deprecate dir does not. The cache dir is renamed
     * and an empty one recreated at once, so what this launch writes there is kept; only the delete
     * of the renamed copy waits 5000 ms on IO. If renameTo fails, the old contents stay in place.
     */
    private fun removeVolatileCache() {
        // The rotation requires the deprecate directory to be absent. A launch that comes before
        // the delayed delete has finished therefore skips the rotation entirely.
        if (FileUtils.isFileExists(Constants.VOLATILE_CACHE_DIR)
            && !FileUtils.isFileExists(Constants.VOLATILE_CACHE_DEPRECATE_DIR)
        ) {
            val oldName = Constants.VOLATILE_CACHE_DIR
            val newName = Constants.VOLATILE_CACHE_DEPRECATE_DIR
            val oldFile = File(oldName)
            val newFile = File(newName)
            if (!oldFile.renameTo(newFile)) {
                String.format("rename file failed, oldname: %s, newName: %s", oldName, newName)
            }
            DirUtils.ensureDirectory(Constants.VOLATILE_CACHE_DIR, false)
            TaskRunner.executeDelayed(Runnable {
                FileUtils.safeDeleteFileOrDir(Constants.VOLATILE_CACHE_DEPRECATE_DIR)
            }, "removeVolatileCache", TaskType.IO, 5000)
        }

    }

    companion object {

        private const val TAG = "LaunchInitManger"
        private var instance: LaunchInitManager? = null

        /**
         * Each stored key falls back to MediaConfig's current value, so a missing key writes the
         * existing value back unchanged. For example, with no "sys_media_high_bitrate" stored,
         * largeBufferSize keeps its value.
         */
        private fun applyMediaBitrateConfig() {

            val cachePrefs = SettingsStore.CameraPrefs.INSTANCE;
            val smallBufferSize =
                cachePrefs.getInt("sys_media_low_bitrate", MediaConfig.smallBufferSize);
            val largeBufferSize =
                cachePrefs.getInt("sys_media_high_bitrate", MediaConfig.largeBufferSize);
            MediaConfig.smallBufferSize = smallBufferSize;
            MediaConfig.largeBufferSize = largeBufferSize;

            com.lemon.faceu.sdk.utils.Logger.i(
                "MediaConfig",
                "高码率为：" + largeBufferSize + ", 低码率：" + smallBufferSize
            )
        }

        /**
         * Runs on a pool thread, concurrently with or after the rest of initModules. The passed
         * context is used only for ShareModuleInit; the window service comes from
         * FuCore.getContext().
         */
        private fun initDeviceMetricsLater(context: Context) {
            val task = Runnable {
                ShareModuleInit().init(context);
                val serverDeviceId = ReportFacade.getDeviceInfo().getServerDeviceId();
                // The device id is logged only when it is non-empty.
                if (!TextUtils.isEmpty(serverDeviceId)) {
                    com.lemon.faceu.sdk.utils.Logger.d("LaunchInitManger", "device_id $serverDeviceId");
                }
                DeferredInitializer.init();
                val metrics = DisplayMetrics();
                val systemService =
                    FuCore.getContext().getSystemService(Context.WINDOW_SERVICE);
                val windowManager =
                    systemService as WindowManager;
                // screenWidth and screenHeight are stored as DisplayUtils.pxToDp results rather
                // than raw pixels, while density is stored unchanged.
                windowManager.defaultDisplay.getMetrics(metrics)
                val width = metrics.widthPixels
                ScreenInfo.screenWidth = DisplayUtils.pxToDp(width)
                val height = metrics.heightPixels
                ScreenInfo.screenHeight = DisplayUtils.pxToDp(height)
                ScreenInfo.density = metrics.density
            }

            ThreadPools.post(task, "fu-later-init");
        }


    }
}
