/*
 * Singleton whose init forwards the application and the app name to UiApp.setup. The instance is
 * created along with the companion.
 */
package com.lemon.ltui

import android.app.Application

/**
 * Start of the UI library: hands it the application that its views inflate with.
 */
class UiModule private constructor() {

    fun init(application: Application, appName: String) {
        UiApp.setup(application, appName)
    }

    companion object {
        @JvmStatic
        val instance = UiModule()
    }
}
