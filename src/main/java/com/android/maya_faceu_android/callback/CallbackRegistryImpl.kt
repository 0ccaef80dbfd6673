package com.android.maya_faceu_android.callback

import android.app.Activity
import android.os.Bundle
import my.maya.android.sdk.service_annotation.ServiceImpl

@ServiceImpl(CallbackRegistrar::class)
class CallbackRegistryImpl : CallbackRegistrar {

    /*====== properties ======*/

    var callback: LifecycleCallback? = null

    /** Hears a deep link the app did not handle; a host hands it in, the app alone sets none. */
    @JvmField
    var clickDeeplinkCallback: DeeplinkClickCallback? = null

    interface DeeplinkClickCallback {
        fun onDeeplinkClick(activity: Activity, extras: Bundle)
    }

    companion object {
        /**
         * Assigned in init, and each new instance overwrites it; reading before construction
         * throws UninitializedPropertyAccessException.
         */
        lateinit var instance: CallbackRegistryImpl
    }

    /*====== functions ======*/

    init {
        instance = this
    }

    /**
     * A later call discards the previous callback.
     */
    override fun registerCallback(callback: LifecycleCallback) {
        this.callback = callback
    }
}
