/*
 * Singleton whose init forwards the application and the app name to LifecycleAppConfig.setup. The
 * instance is created along with the companion.
 */
package com.lemon.ltcommon

import android.app.Application

/**
 * Start of the common library: hands it the application and starts following the activities.
 */
class CommonModule private constructor() {

    fun init(application: Application, appName: String) {
        LifecycleAppConfig.setup(application, appName)
    }

    companion object {
        @JvmStatic
        val instance = CommonModule()
    }
}
