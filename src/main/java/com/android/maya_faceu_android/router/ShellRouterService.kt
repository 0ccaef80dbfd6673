/*
 * A caller must handle a null shellRouter before calling route, and the extras passed to route may
 * be null.
 */
package com.android.maya_faceu_android.router

import android.app.Activity
import android.os.Bundle

/**
 * The shell's router service: [shellRouter] opens the camera from another page.
 */
interface ShellRouterService : ShellRouterServiceApi {
    val shellRouter: ShellRouter?

    interface ShellRouter {
        fun route(activity: Activity, extras: Bundle?)
    }
}
