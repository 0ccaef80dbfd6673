/*
 * Both router methods do the same thing. Each looks up the registered LifecycleCallback and hands
 * it the activity and the extras, so the caller's Bundle alone decides what opens.
 */
package com.android.maya_faceu_android.service

import android.app.Activity
import android.os.Bundle
import com.android.maya_faceu_android.callback.LifecycleCallback
import my.maya.android.sdk.service_seek.ServiceLocator

/**
 * The app's page service. Its router opens the main (camera) page through the registered
 * LifecycleCallback, with the deep link's extras (uri_cmd_full); a link the app can't handle opens
 * it too, with app_invalid_notify among the extras.
 */
class FaceuServiceImpl : FaceuService {
    @JvmField
    val pageRouter: PageRouter? = PageRouter()

    class PageRouter {
        fun openMainPage(activity: Activity, params: Bundle) {
            // When no LifecycleCallback is registered the call is skipped and nothing opens.
            ServiceLocator.getService(LifecycleCallback::class.java)?.onPrepare(activity, params)
        }

        fun openInvalidNotice(activity: Activity, params: Bundle) {
            ServiceLocator.getService(LifecycleCallback::class.java)?.onPrepare(activity, params)
        }
    }
}
