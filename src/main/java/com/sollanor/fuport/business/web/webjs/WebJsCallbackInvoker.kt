/*
 * Turns a bridge method's result into a JavaScript callback message and runs it in one of two held
 * web views. targetType picks which web view gets the message, so a page's pending bridge call
 * receives its answer.
 */
package com.sollanor.fuport.business.web.webjs

import android.os.Build
import android.webkit.WebView
import org.json.JSONException
import org.json.JSONObject

class WebJsCallbackInvoker : Function3<String, JSONObject?, String, Unit> {
    /**
     * Selects the receiving web view by matching TYPE_FIRST or TYPE_SECOND; the default 0 matches
     * neither, so nothing is delivered until it is set.
     */
    @JvmField
    var targetType = 0
    @JvmField
    var firstWebView: WebView? = null
    var secondWebView: WebView? = null

    override fun invoke(method: String, jsonObject: JSONObject?, callbackId: String) {
        // Only the listed bridge method names are answered; any other name is ignored without
        // effect.
        when (method) {
            "LMGetInfo", "LMMenuShare", "LMGetBannerMedia", "LMCamera", "LMShare",
            "downloadApp", "launchApp", "isAppInstalled", "setPageTitle" -> {
                val data = JSONObject()
                try {
                    data.put("__msg_type", "callback")
                    data.put("__callback_id", callbackId)
                    if (jsonObject != null) {
                        data.put("__params", jsonObject)
                    }
                } catch (e: JSONException) {
                }
                // Example: callbackId "7" with params {"a":1} gives an object with __msg_type
                // "callback", __callback_id "7" and __params {"a":1}, embedded unquoted as the JS
                // function argument.
                val msg = data.toString()
                val callback =
                    String.format("javascript:ToutiaoJSBridge._handleMessageFromToutiao(%s)", msg)
                if (targetType == TYPE_FIRST && firstWebView != null) {
                    // evaluateJavascript exists from KitKat on; older releases run the javascript:
                    // URL through loadUrl instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        firstWebView!!.evaluateJavascript(callback, null)
                    } else {
                        firstWebView!!.loadUrl(callback)
                    }
                }
                if (targetType == TYPE_SECOND && secondWebView != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        secondWebView!!.evaluateJavascript(callback, null)
                    } else {
                        secondWebView!!.loadUrl(callback)
                    }
                }
            }
            else -> {
            }
        }
    }

    companion object {
        @JvmField
        var TYPE_FIRST = 1
        @JvmField
        var TYPE_SECOND = 2
    }
}
