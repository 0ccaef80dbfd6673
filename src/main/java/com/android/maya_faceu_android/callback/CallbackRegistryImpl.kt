package com.android.maya_faceu_android.callback

import my.maya.android.sdk.service_annotation.ServiceImpl

@ServiceImpl(CallbackRegistrar::class)
class CallbackRegistryImpl : CallbackRegistrar {

    /*====== properties ======*/

    var callback: LifecycleCallback? = null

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
