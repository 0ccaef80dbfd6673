@file:JvmName("RequestExtensions")

package com.lemon.ltcommon.extension

import android.content.Context
import android.os.Build
import android.webkit.WebSettings
import com.sollanor.fuport.common.utlis.putValue
import com.lemon.ltcommon.LifecycleAppConfig
import okhttp3.Request

/**
 * Replaces any existing User-Agent header with the cached agent followed by s.
 */
@JvmName("applyTag")
fun applyUserAgent(builder: Request.Builder, s: String) {
    builder.removeHeader("User-Agent")
    builder.addHeader("User-Agent", userAgent + s)
}

private val userAgent: String get() = userAgentLazy.value

/**
 * Computed once per process. Order: in-memory value, prefs cache, WebView default, http.agent,
 * fixed fallback.
 */
private val userAgentLazy = lazy {
    var userAgent: String? = null
    if (AppContext2.userAgent.isNullOrEmpty()) {
        // Without a context, prefs stay null and nothing is cached.
        AppContext2.context?.let {
            AppContext2.sharedPrefs = it.getSharedPreferences("user_agent_cache", Context.MODE_PRIVATE)
            AppContext2.userAgent = AppContext2.sharedPrefs?.getString("user_agent", "")
        }

        when {
            !AppContext2.userAgent.isNullOrEmpty() -> userAgent = AppContext2.userAgent

            Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 -> {
                AppContext2.userAgent = WebSettings.getDefaultUserAgent(LifecycleAppConfig.application)
                // Persisted so later launches skip the WebView lookup.
                AppContext2.sharedPrefs?.putValue("user_agent", AppContext2.userAgent+"", true)
                userAgent = AppContext2.userAgent
            }
        }
    } else {
        userAgent = AppContext2.userAgent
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
