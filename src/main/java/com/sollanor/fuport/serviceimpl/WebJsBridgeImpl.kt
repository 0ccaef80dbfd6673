/*
 * Opens a web page by starting an implicit intent with a fixed action, limited to this app's own
 * package, and passes the URL in a bundle.
 */
package com.sollanor.fuport.serviceimpl

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.bytedance.service_jsbridge.WebJsBridge
import my.maya.android.sdk.service_annotation.ServiceImpl

@ServiceImpl(WebJsBridge::class)
class WebJsBridgeImpl : WebJsBridge {
    override fun openWebJs(context: Context, str: String?) {
        context.apply {
            val cIntent = Intent()
            val bundle = Bundle()
            bundle.putString("web_js_activity_arg_page_url", str)
            cIntent.putExtras(bundle)
            cIntent.action = "com.sollanor.fuport.open.web.webjs.WebJSActivity"
            // NEW_TASK lets the start succeed when the given context is not an Activity.
            cIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            cIntent.addCategory(Intent.CATEGORY_DEFAULT)
            cIntent.`package` = context.packageName
            startActivity(cIntent)
        }

    }

}
