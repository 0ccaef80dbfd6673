/*
 * Single-method interface, usable as a lambda, for requesting permissions for a list of media
 * items under a request code and reporting one boolean result.
 */
package com.sollanor.fuport.gallery

import android.app.Activity

fun interface PermissionRequester {
    fun requestPermissions(
        activity: Activity,
        requestCode: Int,
        permissions: List<MediaData>,
        onResults: (Boolean) -> Unit
    )

    companion object
}
