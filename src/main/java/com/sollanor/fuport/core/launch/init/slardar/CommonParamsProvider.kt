/*
 * Supplies the monitoring library with the current session id and a map of common string
 * parameters, through the interface it implements. The session id is read live from the
 * SlardarApmInitializer it was given. The map is rebuilt on every bG call from app state, device
 * info and build fields.
 */
package com.sollanor.fuport.core.launch.init.slardar

import android.content.Context
import android.os.Build
import com.sollanor.fuport.common.appstate.FuCore
import com.sollanor.fuport.common.device.OpenUdidUtils
import com.sollanor.fuport.contants.Constants
import com.bytedance.apm.core.b
import com.lm.components.network.ttnet.codec.HeaderValueEncoder
import com.lm.components.report.ReportFacade

/**
 * 用于提供上报的公参
 */
class CommonParamsProvider(private var initializer: SlardarApmInitializer,private var context: Context) : b {

    /**
     * Empty until the initializer's SessionListener reports a session, then the latest id from any
     * of its three callbacks.
     */
    override fun getSessionId(): String =initializer.mSessionId

    override fun bG(): Map<String, String> {
        val lan=FuCore.getCore().appLanguage
        val pf=FuCore.getCore().platform.toString()
        val deviceId=ReportFacade.getDeviceInfo().getServerDeviceId()
        val tiid=ReportFacade.getDeviceInfo().getInstallId()
        val sysvr=Build.VERSION.SDK
        val ch=Constants.CHANNEL
        val did=OpenUdidUtils.getDeviceId()
        val loc=OpenUdidUtils.getLocale()
        val versionName= "5.5.4"
        val hashMap=HashMap<String, String>()
        // Whole seconds, truncated: 1,700,000,123,456 ms gives "1700000123".
        val currentTime= (System.currentTimeMillis() / 1000).toString()
        hashMap.put("lan",lan)
        hashMap.put("pf",pf)
        hashMap.put("vr",versionName)
        hashMap.put("sysvr",sysvr)
        hashMap.put("ch",ch)
        hashMap.put("uid","")
        hashMap.put("COMPRESSED","1")
        hashMap.put("did",did)
        hashMap.put("loc",loc)
        // Only model and manufacturer go through HeaderValueEncoder; every other value is stored
        // as read.
        hashMap.put("model", HeaderValueEncoder.encode(Build.MODEL))
        hashMap.put("manu", HeaderValueEncoder.encode(Build.MANUFACTURER))
        hashMap.put("ssid","")
        hashMap.put("appvr",versionName)
        // Empty if the server device id or install id is not available
        // yet.
        hashMap.put("HDR-TDID",deviceId ?: "")
        hashMap.put("HDR-TIID",tiid ?: "")
        hashMap.put("HDR-Device-Time",currentTime)
        return hashMap
    }

}
