/*
 * Initializes the app process in two stages. attachBaseContext and onCreate set up multidex, the
 * context holder, ads, locale, core modules and the law-dialog state. The afterAgree block then
 * runs the rest either immediately or, while the law dialog is still due, is handed to
 * LawDialogPrefs.pendingAction. Main-process work is gated by DirUtils.isMainProcess, so other
 * processes get only the shared setup.
 */
package com.sollanor.fuport

import android.app.Application
import android.content.Context
import androidx.multidex.MultiDex
import com.android.maya_faceu_android.callback.CallbackRegistrar
import com.android.maya_faceu_android.launch.AppLaunchListener
import com.sollanor.fuport.business.lawdialog.LawDialogPrefs
import com.sollanor.fuport.business.remotesettings.RemoteSettings
import com.sollanor.fuport.common.appstate.FuCore
import com.sollanor.fuport.contants.UrlHostManagerV2
import com.sollanor.fuport.core.FaceuApplication
import com.sollanor.fuport.core.MainLifecycleService
import com.sollanor.fuport.core.LocaleUtils
import com.sollanor.fuport.core.launch.init.FilterInit
import com.sollanor.fuport.core.launch.init.LifecycleInit
import com.sollanor.fuport.core.launch.init.slardar.CrashInit
import com.sollanor.fuport.core.launch.init.slardar.SlardarApmInitializer
import com.sollanor.fuport.ktmain.ModuleInitializer
import com.sollanor.fuport.performance.ContextHolder
import com.facebook.ads.AudienceNetworkAds
import com.lm.components.report.ReportFacade
import com.lm.components.thread.ThreadUtils
import com.lm.components.utils.DirUtils
import my.maya.android.sdk.service_seek.ServiceLocator

class ShellApplication: Application() {
    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        // MultiDex.install runs first so that classes in secondary dex files can load before
        // anything below touches them.
        MultiDex.install(this)
        ContextHolder.setContext(this)
        // Safe call: when no AppLaunchListener is registered, onAppCreate is skipped, whereas
        // afterAgree and onTerminate call the service without that check.
        ServiceLocator.getService(
            AppLaunchListener::class.java)?.onAppCreate(this)
    }
    /**
     * New users wait for ReportFacade's device-ready callback before settings are pulled, while
     * existing users pull at once with pullSettings(false, 7200).
     */
    class InitRemoteSettingsTask(private val application: ShellApplication) : Runnable {
        override fun run() {
            if (FuCore.getCore().isNewUser) {
                ReportFacade.whenDeviceReady(
                    FuCore.getAppContext(),
                    RemoteSettings.RemoteSettingsListener(7200)
                )
            } else {
                RemoteSettings.pullSettings(false, 7200)
            }
        }
    }

    override fun onCreate() {
        super.onCreate()

        AudienceNetworkAds.initialize(this)
        LocaleUtils.applyLocale(applicationContext, LocaleUtils.getSavedLanguage(applicationContext))

        // FuCore.init here comes before the InitRemoteSettingsTask posted in afterAgree, which
        // reads FuCore and is also limited to the main process.
        if (DirUtils.isMainProcess(this, "com.elrivik.sweetface")) {
            ModuleInitializer.init(this, "faceu_oversea")
            FuCore.init(this)
            LifecycleInit().init(this)
        }
        val sharedPreferences = getSharedPreferences("law_dialog_sp", Context.MODE_PRIVATE)
        LawDialogPrefs.sp = sharedPreferences
        // With defaults of 1 and -1, a first run with nothing stored has version 1 > lastVersion
        // -1 and so sets needShowLaw.
        LawDialogPrefs.version = sharedPreferences?.getInt("law_version", 1) ?: 1
        LawDialogPrefs.lastVersion = LawDialogPrefs.sp?.getInt("law_last_version", -1) ?: -1
        LawDialogPrefs.contentTitle = LawDialogPrefs.sp?.getString("c_title", "")
        if (LawDialogPrefs.version > LawDialogPrefs.lastVersion) {
            LawDialogPrefs.needShowLaw = true
        }
        // FilterInit runs in every process and does not wait for the law dialog.
        FilterInit().init(this)
        // deferred until the law dialog is accepted
        val afterAgree = {
            ServiceLocator.getService(AppLaunchListener::class.java).onAppPostCreate(this)
            if (DirUtils.isMainProcess(this, "com.elrivik.sweetface")) {
                UrlHostManagerV2.init(this)
                // Posted through ThreadUtils under the name initRemoteSettings instead of running
                // inline in onCreate.
                ThreadUtils.post(InitRemoteSettingsTask(this), "initRemoteSettings")
                SlardarApmInitializer().init(this)
                CrashInit().init(this)
                val callbackRegistrar = ServiceLocator.getService(CallbackRegistrar::class.java)
                callbackRegistrar.registerCallback(MainLifecycleService())
                FaceuApplication.initUpgrade(this)
            }
        }
        // While the dialog is due, afterAgree is only stored in pendingAction, and nothing in this
        // class runs it later. Otherwise it runs inside onCreate.
        if (LawDialogPrefs.shouldShowLaw()) {
            LawDialogPrefs.pendingAction = afterAgree
        } else {
            afterAgree()
        }
    }
    override fun onTerminate() {
        // Android calls onTerminate only in emulated process environments, never on production
        // devices.
        super.onTerminate()
        ServiceLocator.getService(
            AppLaunchListener::class.java).onTerminate()
    }
}
