/*
 * Reads string settings from an external content provider by key and turns three of them into
 * boolean flags when the object is first accessed. getPreference passes the application context to
 * queryValue. queryValue first asks checkProvider whether the provider may be used. That check
 * runs once, is gated on the app's signing hash, and its answer stays cached in inited and
 * providerAvailable for the rest of the process. Each flag is true only when the provider returns
 * a value and either mIsDebug is set or the value is exactly "true".
 */
package com.lm.components.utils

import android.content.Context
import android.database.Cursor
import android.net.Uri

object AssistConfigReader {

    private const val TAG = "AssistToolQuery"
    private var providerAvailable = false
    private var inited = false

    /**
     * The flag initializers below run right after this field is set to false during object
     * initialization, so later assignments never change them; at that point a returned value must
     * equal "true" to count.
     */
    var mIsDebug: Boolean = false

    private val debugTinkerConfig: Boolean = run {
        val temp = getPreference("pref_debug_tinker_config")
        temp != null && (mIsDebug || temp == "true")
    }

    @JvmField
    val logToLogcat: Boolean = run {
        val temp = getPreference("pref_log_to_logcat")
        temp != null && (mIsDebug || temp == "true")
    }

    private val openEt: Boolean = run {
        val temp = getPreference("pref_open_et")
        temp != null && (mIsDebug || temp == "true")
    }

    /**
     * Returns null when checkProvider refuses, when no row matches the key, or when the query
     * throws.
     */
    fun getPreference(key: String): String? {
        val context = AppUtils.getApp()
        return queryValue(context, key)
    }

    private fun queryValue(context: Context, key: String): String? {
        if (!checkProvider(context)) return null
        var cursor: Cursor? = null
        var ret: String? = null
        try {
            val uri = Uri.parse("content://com.sollanor.fuportassist.provider")
            cursor = context.contentResolver.query(uri, arrayOf("value"), "key=?", arrayOf(key), null)
            // Only the first matching row is read; any further rows for the same key are ignored.
            if (cursor != null && cursor.moveToFirst()) {
                ret = cursor.getString(cursor.getColumnIndex("value"))
            }
        } catch (e: Exception) {
            // a failed query leaves the value unset
        } finally {
            cursor?.close()
        }
        return ret
    }

    private fun checkProvider(context: Context): Boolean {
        if (inited) return providerAvailable
        // A non-matching signature hash skips the provider query entirely and fixes the result as
        // unavailable for the rest of the process.
        if (SignUtils.getSignatureHash(context) != "55f1bce563b23ac18d63d405bce6b049") {
            providerAvailable = false
            inited = true
        } else {
            var cursor: Cursor? = null
            try {
                val uri = Uri.parse("content://com.sollanor.fuportassist.provider")
                cursor = context.contentResolver.query(uri, arrayOf("value"),
                    null, null, null)
                if (cursor != null) {
                    // Availability means an unfiltered query returned at least one row, so an
                    // empty provider counts as unavailable.
                    providerAvailable = cursor.moveToFirst()
                }
            } catch (e: Exception) {
                // a failed query leaves the provider marked unavailable
            } finally {
                cursor?.close()
            }
            inited = true
        }
        return providerAvailable
    }
}
