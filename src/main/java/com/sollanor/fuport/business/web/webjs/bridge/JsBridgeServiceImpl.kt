/*
 * Implements JsBridgeService by forwarding both openWebPage and openUrl to whatever WebJsBridge
 * the ServiceLocator returns. When none is registered the call does nothing, and a null url is
 * passed through unchanged.
 */
package com.sollanor.fuport.business.web.webjs.bridge

import android.content.Context
import com.bytedance.service_jsbridge.JsBridgeService
import com.bytedance.service_jsbridge.WebJsBridge
import my.maya.android.sdk.service_annotation.ServiceImpl
import my.maya.android.sdk.service_seek.ServiceLocator

@ServiceImpl(JsBridgeService::class)
public class JsBridgeServiceImpl : JsBridgeService {

    override fun openWebPage(context: Context, url: String?) {
        openUrl(context, url)
    }

    override fun openUrl(context: Context, url: String?) {
        ServiceLocator.getService(WebJsBridge::class.java)?.openWebJs(context, url)
    }
}
