/*
 * Stores the application and app name passed to setup; reading either lateinit field before setup
 * runs throws.
 */
package com.lemon.ltcommon

import android.app.Application

/**
 * @description 可以继承该类实现各自的逻辑，获取application、appName
 */
internal open class AppConfig {
    lateinit var application: Application
    lateinit var appName: String

    open fun setup(application: Application, appName: String) {
        this.application = application
        this.appName = appName
    }
}
