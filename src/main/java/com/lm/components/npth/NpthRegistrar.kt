package com.lm.components.npth

import com.bytedance.crash.a.d

/**
 * NpthService implements this and catches any Throwable the dump lambda throws.
 */
interface NpthRegistrar {

    /**
     * Registers a NPTH callback
     */
    fun register(name: String, dump: () -> Unit, listener: d)
}
