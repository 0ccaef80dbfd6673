/*
 * Single-method contract for handing a LifecycleCallback to a registry.
 */
package com.android.maya_faceu_android.callback

interface CallbackRegistrar {
    fun registerCallback(callback: LifecycleCallback)
}
