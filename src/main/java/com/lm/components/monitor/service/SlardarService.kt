/*
 * Keeps one shared SlardarService, built by the private Holder object and read lazily through the
 * companion's instance property. When ServiceListener's cg callback fires, it sets
 * Holder.initialized, writes any pendingHeaders into c_2 key by key, clears them, and then
 * forwards cg to the apmListener in its ApmConfig. slardarOperation is lateinit, so it must be
 * assigned before anything reads it.
 */
package com.lm.components.monitor.service

import com.bytedance.apm.c_2
import com.lm.components.monitor.config.ApmConfig

class SlardarService private constructor() {
    private object Holder {
        var initialized: Boolean = false
        val instance = com.lm.components.monitor.service.SlardarService()
    }

    internal lateinit var slardarOperation: SlardarOperation
    private var pendingHeaders: MutableMap<String, String>? = null
    var memoryMonitor: com.bytedance.memory.g.b? = null
    /**
     * An anonymous subclass whose three overrides, cf, cd and ce, all do nothing.
     */
    val memoryCallback = object : com.bytedance.memory.g.b() {
        override fun cf() {
        }

        override fun cd() {

        }

        override fun ce() {

        }
    }

    class ServiceListener(private val service: SlardarService, private val config: ApmConfig) : com.bytedance.apm.f.b {
        override fun cg() {
            Holder.initialized = true
            service.pendingHeaders?.let { headers ->
                if (!Holder.initialized) {
                    service.pendingHeaders = headers
                } else {
                    val oriHeaderJson = c_2.getHeader()
                    for ((key, value) in headers) {
                        when (oriHeaderJson.opt(key)) {
                            null -> c_2.a(key, value)
                            else -> c_2.a(key, value)
                        }
                    }
                }
                // The headers are cleared after they are copied, so a later cg call does not set
                // them again.
                service.pendingHeaders = null
            }
            config.apmListener?.cg()
        }
    }

    // Keeps an action together with the handler for its result
    class Callbacks(private val action: () -> Any?, private val handler: (Int?, Any?, String?) -> Any?)

    companion object {
        private val instanceLazy = lazy { Holder.instance }
        val instance: SlardarService
            get() = instanceLazy.value
    }
}
