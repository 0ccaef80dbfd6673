/*
 * Turns file paths into content URIs that can be granted to other apps, dropping any path it
 * cannot serve.
 */
package com.sollanor.fuport.setting

import android.net.Uri
import androidx.core.content.FileProvider
import com.sollanor.fuport.common.appstate.FuCore
import java.io.File
import java.util.ArrayList

/** Content URIs, through the app's file provider, for the gallery files that settings shares. */
object ShareUtils {
    /** One URI per existing file the provider can serve; others are left out. */
    @JvmStatic
    fun getUris(paths: List<String>): ArrayList<Uri> {
        val uris = ArrayList<Uri>()
        for (path in paths) {
            val file = File(path)
            // Missing files are skipped before the provider is asked. The result keeps the order
            // of the remaining paths and may be empty.
            if (!file.exists()) continue
            try {
                // The authority must match a provider declared in the manifest; otherwise
                // getUriForFile throws and the file is left out.
                uris.add(FileProvider.getUriForFile(FuCore.mContext, "com.elrivik.sweetface.provider", file))
            } catch (e: IllegalArgumentException) {
                // outside the provider's folders
            }
        }
        return uris
    }
}
