/*
 * Builds the download cache path under external storage and runs callbacks with Exception failures
 * suppressed.
 */
package com.lm.components.downloader

import android.os.Environment

object DownloadUtils {
    /**
     * Falls back to an empty root when external storage is not mounted.
     */
    private val storageRoot = (if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED)
        Environment.getExternalStorageDirectory() else null)?.toString() ?: ""
    private val appRoot = "$storageRoot/examplecorp/exampleapp"
    val downloadCacheDir = "$appRoot/download_cache"


    //exceptions thrown by action are swallowed, other throwables are rethrown
    fun runSafely(handler: ((Throwable) -> Unit)?=null,
                         cleanup: (() -> Unit)? = null,
                         action: () -> Unit
    ) {
        try {
            action()
        } catch (t: Throwable) {
            // Errors such as OutOfMemoryError still propagate.
            if (t !is Exception) throw t
        }
    }
}
