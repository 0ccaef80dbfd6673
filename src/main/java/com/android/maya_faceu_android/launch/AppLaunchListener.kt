/*
 * Hooks for app create, post-create and terminate; only onTerminate receives no Application.
 */
package com.android.maya_faceu_android.launch

import android.app.Application

interface AppLaunchListener {
    fun onAppCreate(app: Application)
    fun onAppPostCreate(app: Application)
    fun onTerminate()
}
