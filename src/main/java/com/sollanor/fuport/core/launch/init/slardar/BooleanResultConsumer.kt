/*
 * Receives the foreground/background values subscribed in SlardarApmInitializer; any non-Boolean
 * value makes the cast throw.
 */
package com.sollanor.fuport.core.launch.init.slardar

import com.lm.components.monitor.service.SlardarService
import io.reactivex.functions.Consumer

/**
 * 前后台状态变化的回调。
 *
 */
internal object BooleanResultConsumer : Consumer<Any> {
    override fun accept(value: Any) {
        val foreground = value as Boolean
        SlardarService.instance
    }
}
