/*
 * Sets up crash reporting when the module starts, then installs the app launcher. onInit registers
 * a session listener and, if no server device id exists yet, a device-ready callback; it then
 * builds NPTConfig, optionally installs the crash trigger, passes crashParams to i_2.a, calls
 * flushCrashReports and registers the log directory with NpthService. crashParams supplies the
 * device id, the session id and a map of common header fields computed on each call, which bG
 * merges with NPTConfig fields. The session id is shared state written by SessionListener and read
 * through crashParams.getSessionId.
 */
package com.sollanor.fuport.core.launch.init.slardar

import android.content.Context
import android.os.Build
import android.text.TextUtils
import com.garreza.face.core.SollaNorCore
import com.sollanor.fuport.common.appstate.FuCore
import com.sollanor.fuport.common.device.OpenUdidUtils
import com.sollanor.fuport.contants.Constants
import com.sollanor.fuport.core.launch.init.ModuleInit
import com.sollanor.fuport.core.launcher.LauncherHolder
import com.bytedance.crash.CrashType
import com.bytedance.crash.NpthBus
import com.bytedance.crash.a_2
import com.bytedance.crash.i_2
import com.lm.components.network.ttnet.codec.HeaderValueEncoder
import com.lm.components.npth.NPTConfig
import com.lm.components.npth.NpthService
import com.lm.components.report.DeviceInfo
import com.lm.components.report.DeviceReadyCallback
import com.lm.components.report.ReportFacade
import com.lm.components.utils.AssistConfigReader
import com.ss.android.agilelogger.ALog
import com.ss.android.common.applog.TeaAgent

class CrashInit: ModuleInit() {

    /**
     * lateinit, so reading it before onInit runs throws UninitializedPropertyAccessException.
     */
    lateinit var mContext: Context
    /**
     * Latest session id as a decimal string; empty until SessionListener receives a callback.
     */
    private var mSessionId = ""

    override fun onInit(context: Context) {
        mContext = context

        ReportFacade.setSessionListener(SessionListener(this))
        // The device-ready callback is needed only while TeaAgent has no server device id; when
        // one already exists, DeviceIdListener is not registered.
        if (TextUtils.isEmpty(TeaAgent.getServerDeviceId())) {
            ReportFacade.whenDeviceReady(mContext, DeviceIdListener())
        }

        // Literal strings are parsed with toInt, so "1373".toInt() gives 1373; the values match
        // those that ReportInit's AppContext reports.
        val config = NPTConfig(
                "1373".toInt(),
                "5544".toInt(),
                "5544",
                "5.5.4",
                Constants.CHANNEL,
                ""
        )

        // Stored before crashParams is used, because bG reads NpthService.instance.config to add
        // its fields.
        NpthService.instance.config = config

        // npthEnabled is fixed when the companion object is initialised, so a later change to the
        // preference is not seen in the same process.
        if (crashParams.isEnabled()) {
            com.bytedance.crashtrigger.TriggerInstaller.install(context)
        }

        val extraParams = crashParams.getStringParams()
        //配置为空或者所有字段为空则不设置
        if (extraParams.isNotEmpty() && extraParams.keys.isNotEmpty()) {
            NpthService.getConfigManager().setJavaCrashReport(extraParams["oversea_java_crash_anr_dart_report"])
            NpthService.getConfigManager().setLaunchCrashReport(extraParams["oversea_launch_crash_report"])
            NpthService.getConfigManager().setNativeCrashReport(extraParams["oversea_native_crash_report"])
            NpthService.getConfigManager().setAlogReport(extraParams["oversea_alog_report"])
        }

        // Receives the application context and crashParams after NpthService already holds its
        // config.
        i_2.a(context.applicationContext, crashParams)

        flushCrashReports()


        // The callback flushes ALog and then forces a log shard whenever it is invoked.
        NpthService.instance.register(Constants.LOG_DIR, { ALog.flush(); ALog.forceLogSharding() }, com.bytedance.crash.a.b())

        // The launcher is installed only after crash reporting has been registered.
        LauncherHolder.launcher = SollaNorCore()
    }

    /**
     * All three callbacks overwrite the stored id with the latest one, so getSessionId returns the
     * most recently reported session; for example 42L is stored as "42".
     */
    class SessionListener(private val outer: CrashInit) : com.lm.components.report.SessionListener {

        override fun onSessionBatchEvent(sessionId: Long) {
            outer.mSessionId = sessionId.toString()
        }

        override fun onLogSessionStart(sessionId: Long) {
            outer.mSessionId = sessionId.toString()
        }

        override fun onSessionTerminate(sessionId: Long) {
            outer.mSessionId = sessionId.toString()
        }
    }

    /**
     * Property initialisers run at construction, so this object exists before onInit uses it.
     */
    private val crashParams: NpthService.ConfigParams = object : NpthService.ConfigParams {
        override fun getDeviceId(): String {
            // Empty string until ReportFacade's device info has a server device id.
            return ReportFacade.getDeviceInfo().getServerDeviceId()?:""
        }

        override fun getStringParams(): Map<String, String> {
            return LinkedHashMap()
        }

        // Built fresh on each call, so HDR-Device-Time is the current time in whole seconds; for
        // example 12345678 ms gives "12345".
        override fun getObjectParams(): MutableMap<String, Any> {
            val langcode = FuCore.getInstance().appLanguage
            val platform = FuCore.getInstance().platform.toString()
            val deviceId = ReportFacade.getDeviceInfo().getServerDeviceId()
            val installId = ReportFacade.getDeviceInfo().getInstallId()
            val version = Build.VERSION.SDK
            val channel = Constants.CHANNEL
            val saasId = OpenUdidUtils.getDeviceId()
            val deviceLocale = OpenUdidUtils.getLocale()
            val removeAppVersionOverseas04Day = "5.5.4"

            val result = HashMap<String, Any>()

            val headerDateDeviceTime = (System.currentTimeMillis() / 1000).toString()

            result["lan"] = langcode
            result["pf"] = platform
            //应用App版本
            result["vr"] = removeAppVersionOverseas04Day
            //系统版本
            result["sysvr"] = version
            //渠道参数
            result["ch"] = channel
            //用户ID
            result["uid"] = ""
            result["COMPRESSED"] = "1"
            result["did"] = saasId
            result["loc"] = deviceLocale
            // Model and manufacturer pass through HeaderValueEncoder.encode before they are
            // stored.
            result["model"] = HeaderValueEncoder.encode(Build.MODEL)
            result["manu"] = HeaderValueEncoder.encode(Build.MANUFACTURER)
            result["ssid"] = ""
            //应用APP版本
            result["appvr"] = removeAppVersionOverseas04Day
            // These are empty strings while the server device id or install id is still
            // null, for example before the device is ready.
            result["HDR-TDID"] = deviceId ?: ""
            result["HDR-TIID"] = installId ?: ""
            result["HDR-Device-Time"] = headerDateDeviceTime

            return result
        }

        override fun isEnabled(): Boolean {
            return npthEnabled
        }

        // Returns the string written by SessionListener, which is empty before any session
        // callback.
        override fun getSessionId(): String? {
            return mSessionId
        }

        // Throws IllegalArgumentException if the object params come back empty; otherwise it adds
        // six fields from NpthService.instance.config when that is set, and returns the map
        // without them when it is null.
        override fun bG(): MutableMap<String, Any>? {
            val result = getObjectParams()
            if (result.isEmpty()) {
                throw IllegalArgumentException("公共参数除了必传参数之外，肯定还有其他参数，这里是你有Crash的时候，加载slardar bug 详情单子上的参数，你确定不传了？？？")
            }
            val config = NpthService.instance.config
            if (null != config) {
                val extraResult = HashMap<String, Any>()
                extraResult["aid"] = config.aid
                extraResult["update_version_code"] = config.updateVersionCode
                extraResult["version_code"] = config.versionCode
                extraResult["app_version"] = config.appVersion
                extraResult["channel"] = config.channel
                extraResult["release_build"] = config.releaseBuild
                result.putAll(extraResult)
            }
            return result
        }

        override fun dv(): MutableList<String>? {
            return ArrayList()
        }

        override fun du(): MutableMap<String, Int>? {
            return HashMap()
        }
    }


    class DeviceIdListener : DeviceReadyCallback {
        /**
         * A null server device id is ignored; a non-null one is pushed to NpthBus's setting
         * manager.
         */
        override fun onDeviceReady(deviceInfo: DeviceInfo) {
            val deviceId = deviceInfo.getServerDeviceId()
            if (null != deviceId) {
                NpthService.instance
                NpthBus.getSettingManager().setDeviceId(deviceId)
            }
        }
    }

    companion object {
        /**
         * True only when the stored preference is exactly the string "true"; any other value, or
         * no value, leaves it false.
         */
        private val npthEnabled = AssistConfigReader.getPreference("pref_key_open_npth_crash") == "true"

        @Synchronized
        fun flushCrashReports() {
            NpthService.instance
            val dip = DeviceInfoProvider
            i_2.a(
                    dip,
                    CrashType.ALL
            )
        }

        /**
         * Returns a new three-entry map of fingerprint, manufacturer and device model on each
         * call.
         */
        object DeviceInfoProvider : a_2 {
            override fun dt(): Map<String, String>? {
                val result: MutableMap<String, String> = LinkedHashMap()
                result["fingerprint"] = Build.FINGERPRINT
                result["manufacturer"] = Build.MANUFACTURER
                result["device_model"] = Build.MODEL
                return result
            }
        }
    }
}
