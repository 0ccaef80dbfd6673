/*
 * Initializes the common module and then the UI module, passing each the application and its
 * distribution channel.
 */
package com.sollanor.fuport.ktmain

import android.app.Application
import com.lemon.ltcommon.CommonModule
import com.lemon.ltui.UiModule

object ModuleInitializer {

    @JvmStatic
    fun init(application: Application, channel: String) {
        //模块初始化
        CommonModule.instance.init(application, channel)
        UiModule.instance.init(application, channel)
    }
}
