/*
 * Runs app startup in two stages through the AppLaunchListener hooks. onAppCreate stamps the
 * process start and, when a fixed package is installed, preloads settings on a new thread.
 * onAppPostCreate stores the Application, then runs SDK setup, receiver registration and
 * monitoring in sequence, stamping start and end times. Most later steps read the stored
 * Application, so it must be set first, and the companion holds the last constructed instance for
 * static access.
 */
package com.sollanor.fuport.core.launch

import android.app.Application
import android.app.DownloadManager
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import com.android.maya_faceu_android.launch.AppLaunchListener
import com.sollanor.fuport.business.policy.PolicyManager
import com.sollanor.fuport.common.download.DownloadCompleteReceiver
import com.sollanor.fuport.common.storage.SettingsStore
import com.sollanor.fuport.common.utlis.ChannelUtils
import com.sollanor.fuport.core.NetworkChangedReceiver
import com.sollanor.fuport.core.camera.MultiCameraFragment
import com.sollanor.fuport.performance.AppLaunchMonitor
import com.sollanor.fuport.performance.PerformanceMonitor
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.core.ImagePipelineConfig
import com.lemon.ltcommon.crash.RepeatedStartupCrashProtector
import com.lemon.media.MediaCore
import com.lm.components.log.CrashReport
import com.lm.components.report.ReportFacade
import com.lm.components.utils.AppUtils
import com.lm.components.utils.DirUtils
import me.zane.maya_hugo.LogMethod
import my.maya.android.sdk.service_annotation.ServiceImpl

@ServiceImpl(value = [AppLaunchListener::class])
class AppLauncher : AppLaunchListener {

    /**
     * Each construction replaces the companion's instance, so getInstance returns whichever
     * launcher was built last.
     */
    init {
        sInstance = this
    }

    internal var sApplication: Application? = null

    override fun onAppCreate(application: Application) {
        AppLaunchMonitor.processStart = System.currentTimeMillis()

        AppUtils.init(application)

        if (isSweetFaceInstalled()) {
            // This thread runs alongside the rest of startup; nothing here waits for it.
            Thread(InstanceInitTask).start()
        }
    }

    @LogMethod
    override fun onAppPostCreate(application: Application) {
        this.sApplication = application
        AppLaunchMonitor.appCreateStart = System.currentTimeMillis()
        // Set up before the install check, so crash reporting runs even when the rest of startup
        // is skipped.
        CrashReport.getInstance().init()

        if (!isSweetFaceInstalled()) {
            return
        }

        PreLoader.preload(application)
        ReportFacade.whenDeviceReady(sApplication!!, CoreInitializer.AppLogListener())
        ChannelUtils.getChannel(getInstance().sApplication?.applicationContext)

        PolicyManager.isAfOtEnabled()
        getInstance().sApplication?.applicationContext

        // The guard keeps a second call from initializing Fresco twice.
        if (!Fresco.hasBeenInitialized()) {
            Fresco.initialize(getInstance().sApplication?.applicationContext!!, ImagePipelineConfig.newBuilder(getInstance().sApplication?.applicationContext!!).build())
        }

        MediaCore.init(sApplication!!)
        LaunchInitManager(sApplication!!).onApplicationCreate()

        MultiCameraFragment.preloadLayout(sApplication!!)

        var filter = IntentFilter()
        filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
        getInstance().sApplication?.applicationContext!!.registerReceiver(DownloadCompleteReceiver(), filter)

        filter = IntentFilter()
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        // ACTION_SCREEN_ON is delivered only to receivers registered at runtime, which is why it
        // is added here.
        filter.addAction(Intent.ACTION_SCREEN_ON)
        getInstance().sApplication?.applicationContext!!.registerReceiver(NetworkChangedReceiver(), filter)

        RepeatedStartupCrashProtector.instance.protect(sApplication!!)      // crash protect

        // The adapter's getContext reads sApplication, which is set at the top of this method.
        PerformanceMonitor.init(CoreInitializer.PerformanceHostAdapter())

        com.sollanor.fuport.business.guidance.ForceLoginManager.warmUp()

        sApplication?.applicationContext!!
        AppLaunchMonitor.appCreateEnd = System.currentTimeMillis()
    }

    /**
     * Empty; nothing registered above is torn down here.
     */
    override fun onTerminate() {
    }

    private fun isSweetFaceInstalled(): Boolean {
        return DirUtils.isPackageInstalled(sApplication, "com.elrivik.sweetface")
    }

    private object InstanceInitTask : Runnable {
        override fun run() {
            SettingsStore.getInstance().preloadAll()
        }
    }

    companion object {
        /**
         * Because this is lateinit, getInstance throws if no AppLauncher has been constructed yet.
         */
        lateinit var sInstance: AppLauncher

        @JvmStatic
        fun getInstance(): AppLauncher {
            return sInstance
        }
    }
}
