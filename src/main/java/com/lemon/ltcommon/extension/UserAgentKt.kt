/*
 * Builds the User-Agent base string once per process and sets it on OkHttp request builders,
 * followed by a suffix. The base comes from the AppContext value, then a shared-preferences cache,
 * then the WebView default (which is saved back to the cache), then the http.agent property, and
 * finally a fixed fallback. Characters outside printable ASCII are escaped so the header stays
 * valid.
 */
@file:JvmName("RequestExtensions")

package com.lemon.ltcommon.extension

import android.content.Context
import android.os.Build
import android.webkit.WebSettings
import com.sollanor.fuport.common.utlis.putValue
import com.lemon.ltcommon.LifecycleAppConfig
import okhttp3.Request

@JvmName("applyTag")
fun applyUserAgent(builder: Request.Builder, s: String) {
    // Removing first leaves exactly one User-Agent header instead of adding a second one.
    builder.removeHeader("User-Agent")
    builder.addHeader("User-Agent", userAgent + s)
}

private val userAgent: String get() = userAgentLazy.value

private val userAgentLazy = lazy {
    var userAgent: String? = null
    if (AppContext.userAgent.isNullOrEmpty()) {
        AppContext.context?.let {
            AppContext.sharedPrefs = it.getSharedPreferences("user_agent_cache", Context.MODE_PRIVATE)
            AppContext.userAgent = AppContext.sharedPrefs?.getString("user_agent", "")
        }

        when {
            !AppContext.userAgent.isNullOrEmpty() -> userAgent = AppContext.userAgent

            Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 -> {
                AppContext.userAgent = WebSettings.getDefaultUserAgent(LifecycleAppConfig.application)
                AppContext.sharedPrefs?.putValue("user_agent", AppContext.userAgent+"", true)
                userAgent = AppContext.userAgent
            }
        }
    } else {
        userAgent = AppContext.userAgent
    }
    if (userAgent == null) {
        userAgent = System.getProperty("http.agent")
    }
    if (userAgent == null) {
        userAgent = "Mozilla/5.0 (Linux; Android)"
    }

    val sb = StringBuilder()
    userAgent.forEach {
        val small = it.toShort()
        if (small > 0x1f && (small < 0x7f)) {
            sb.append(it)
        } else {
            sb.append(String.format("\\u%04x", it.toInt()))
        }
    }

    return@lazy sb.toString()
}
