/*
 * Just before a location permission request, sets the owner's touchable flag to false; this
 * callback never sets it back.
 */
package com.sollanor.fuport.core.camera

import com.sollanor.fuport.core.deeplink.LocationPermissionHelper

internal class CameraFilterBaseLocationCallback(private val owner: CameraFilterBase) :
    LocationPermissionHelper.LocationCallback {

    override fun onBeforeRequest() {
        owner.touchable = false
    }
}
