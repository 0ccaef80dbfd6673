/*
 * When clicked, opens the login protocol page through the JS bridge service, using the application
 * context.
 */
package com.sollanor.fuport.business.template

import android.text.style.ClickableSpan
import android.view.View
import com.sollanor.fuport.common.appstate.FuCore
import com.sollanor.fuport.contants.UrlHostManagerV2
import com.bytedance.service_jsbridge.JsBridgeService
import my.maya.android.sdk.service_seek.ServiceLocator

class UrlClickableSpan : ClickableSpan() {
    override fun onClick(v: View) {
        // The click time is appended as the "v" query value, so each opened address differs.
        var url = UrlHostManagerV2.loginProtocolUrl + "?v=" + System.currentTimeMillis()
        ServiceLocator.getService(JsBridgeService::class.java).openUrl(FuCore.getAppContext(), url)
    }

}
