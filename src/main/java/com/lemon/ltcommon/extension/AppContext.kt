/*
 * Keeps app-wide values in companion vars, reachable from anywhere as AppContext.context,
 * userAgent and sharedPrefs.
 */
package com.lemon.ltcommon.extension

import android.content.Context
import android.content.SharedPreferences

class AppContext {

    /**
     * Global mutable state; the user-agent code reads and fills these, and null means unset.
     */
    companion object {
        var context: Context? = null
        var userAgent: String? = null
        var sharedPrefs: SharedPreferences? = null
    }
}
