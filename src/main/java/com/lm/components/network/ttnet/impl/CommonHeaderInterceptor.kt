/*
 * Intercepts each outgoing request and rebuilds it with a fixed set of app and device headers
 * taken from NetworkDepend.headerBase, then any extra common parameters, then a signature and its
 * version, followed by the request's own headers. The rebuilt request keeps the original method
 * and is passed on down the chain. Its result is returned unchanged. The config is read fresh on
 * every request, so changes to headerBase apply to the next call.
 */
package com.lm.components.network.ttnet.impl

import android.os.Build
import com.bytedance.retrofit2.a.b
import com.bytedance.retrofit2.x
import com.lm.components.network.ttnet.codec.HeaderValueEncoder
import com.lm.components.network.ttnet.codec.SignUtil
import com.lm.components.network.ttnet.depend.NetworkDepend

class CommonHeaderInterceptor : com.bytedance.retrofit2.b.a {

    @Throws(Exception::class)
    override fun intercept(chain: com.bytedance.retrofit2.b.a.a_2): x<*> {
        val request = chain.jq()
        val headers: MutableList<b> = ArrayList<b>()

        val config = NetworkDepend.headerBase
        val osVersion = config.osVersion
        val platform = config.platform
        val appVersion = config.appVersion
        val tdid = config.deviceId
        val tiid = config.installId
        val sec = System.currentTimeMillis() / 1000
        // Whole seconds as a decimal string, e.g. 123456789 ms becomes 123456 and is sent as
        // "123456".
        val timeSec = sec.toInt().toString()

        headers.add(b("Cache-Control", "no-cache"))                        //禁用本地缓存
        headers.add(b("lan", config.language))                            //语言
        headers.add(b("pf", platform))                            //平台
        headers.add(b("vr", appVersion))                          //app版本号
        headers.add(b("sysvr", config.channel))
        headers.add(b("ch", config.region))
        headers.add(b("uid", config.userId))                        //uid
        headers.add(b("COMPRESSED", "1"))                            //是否压缩
        headers.add(b("did", config.carrier))
        headers.add(b("loc", config.location))
        headers.add(b("model", HeaderValueEncoder.encode(Build.MODEL)))   //机型
        headers.add(b("manu", HeaderValueEncoder.encode(Build.MANUFACTURER)))   //manufacturer
        headers.add(b("GPURender", config.appBuild))
        headers.add(b("ssid", osVersion))
        headers.add(b("appvr", config.sdkVersion))
        headers.add(b("HDR-TDID", tdid))                        //tdid
        headers.add(b("HDR-TIID", tiid))
        headers.add(b("HDR-Device-Time", timeSec))                   //设备时间戳

        headers.add(b("version_code", config.appVersion))    //客户端版本
        // Entries with an empty key are skipped; values are added as they are, without encoding.
        for (mutableEntry in NetworkDepend.headerBase.commonParams.entries) {
            val key = mutableEntry.key
            val value = mutableEntry.value
            if (key.isNotEmpty()) headers.add(b(key, value))
        }
        // The signature uses the same timeSec that is sent in HDR-Device-Time, so both come from
        // the single clock read above.
        headers.add(b("HDR-Sign", SignUtil.sign(platform, appVersion, timeSec, tdid, tiid, osVersion)))

        headers.add(b("HDR-Sign-Ver", SignUtil.signVersion))

        // The request's own headers are appended after the common ones rather than placed before
        // them.
        val originHeaders = request.jh()
        headers.addAll(originHeaders)
        val finalRequest = request.jj().u(headers).a(request.method, request.ji()).jk()
        return chain.a(finalRequest)
    }

}
