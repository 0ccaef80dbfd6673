/*
 * Runs the base setup, then registers AppLifecycle's activity callbacks, unregistering first so
 * repeated setup calls don't register them twice.
 */
package com.lemon.ltcommon

import android.app.Application
import com.lemon.ltcommon.util.AppLifecycle

internal object LifecycleAppConfig : AppConfig() {

    override fun setup(application: Application, appName: String) {
        super.setup(application, appName)
        application.unregisterActivityLifecycleCallbacks(AppLifecycle.lifecycleCallbacks)
        application.registerActivityLifecycleCallbacks(AppLifecycle.lifecycleCallbacks)
    }
}
