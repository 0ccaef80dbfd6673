package com.bytedance.service_jsbridge

import android.content.Context

/** Service-table key of the service that opens a URL in the app's JS-bridge web page. */
interface WebJsBridge {
    fun openWebJs(context: Context, str: String?)
}
