/*
 * Supplies phone_model from Build.MODEL, the device model name Android reports.
 */
package com.sollanor.fuport.business.remotesettings

import android.os.Build

class PhoneModelParam : RemoteParamProvider<String> {

    override fun getParam(): Pair<String, String> {
        return "phone_model" to Build.MODEL
    }
}
