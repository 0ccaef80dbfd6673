/*
 * Maps caller strings to the Uri forms the image pipeline reads: web and content Uris pass
 * through, asset strings gain a fresco authority, and other strings are treated as file paths.
 */
package com.lm.components.imagecache

import android.net.Uri
import android.text.TextUtils
import com.facebook.common.util.UriUtil
import java.io.File

object ImageUris {

    /**
     * Returned for empty input, so callers never get a null Uri.
     */
    private fun emptyUri(): Uri = Uri.parse("")

    fun resourceUri(id: Int): Uri {
        return Uri.parse("res://fresco/$id")
    }

    private fun fileUri(path: String): Uri {
        if (!TextUtils.isEmpty(path)) {
            val file = File(path)
            return UriUtil.getUriForFile(file)
        }
        return emptyUri()
    }

    private fun parseUri(url: String): Uri {
        return Uri.parse(url)
    }

    fun toUri(uriString: String): Uri = when {
        TextUtils.isEmpty(uriString) -> {
            emptyUri()
        }
        uriString.startsWith("http://") || uriString.startsWith("https://") -> parseUri(uriString)
        uriString.startsWith("content://") -> Uri.parse(uriString)
        uriString.startsWith("asset://") -> Uri.parse(uriString.replace("asset://", "asset://fresco/"))
        uriString.startsWith("assets://") -> Uri.parse(uriString.replace("assets://", "asset://fresco/"))
        else -> fileUri(uriString) // file://
    }

}
