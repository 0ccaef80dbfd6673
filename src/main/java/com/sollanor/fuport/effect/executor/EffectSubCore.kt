/*
 * Watches app lifecycle changes and, on states above 1, posts a background effect refresh through
 * the shared EffectUpdateExecutor when one is set and it has local data. init starts the watcher
 * and, for upgraded installs, resets several numbered settings to fixed values.
 */
package com.sollanor.fuport.effect.executor

import com.sollanor.fuport.common.appstate.FuCore
import com.sollanor.fuport.common.storage.SettingsStore
import com.lemon.faceu.sdk.utils.Logger
import com.lemon.ltcommon.util.AppLifecycleWatcher
import com.lm.components.thread.ThreadUtils

class EffectSubCore : AppLifecycleWatcher() {

    companion object {
        val singleInstance by lazy { EffectSubCore() }
    }

    @Volatile
    var core: EffectUpdateExecutor? = null

    /**
     * 5 * 60 * 1000 = 300,000 ms, passed to tryUpdate.
     */
    private val updateIntervalMs = 5 * 60 * 1000L
    override fun onStateChanged(i: Int) {
        Logger.i("EffectSubCore", "从后台切换到了前台，尝试拉新贴纸信息")
        if (i > 1 && core != null) {
            ThreadUtils.post(object : Runnable {
                override fun run() {
                    if (core?.getLocalStruct() != null) {
                        core?.tryUpdate(updateIntervalMs)
                    }
                }
            }, "update-effect")
        }
    }

    fun init() {
        start()
        val core = FuCore.getCore()
        if (core.isUpgraded) {
            //升级用户
            val store = SettingsStore.getInstance()
            store.setLong(20204, 0)
            store.setLong(1013, 0)
            store.setInt(20214, 0)
            store.setInt(1014, 0)
            store.setInt(1011, 1)
            store.setInt(1012, 1)
        }
    }


}
