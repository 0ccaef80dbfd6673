/*
 * Passed to ApmConfig as a callback whose cg does nothing.
 */
package com.sollanor.fuport.core.launch.init.slardar

import com.bytedance.apm.f.b

/**
 * Slardar APM 空的回调
 *
 */
internal class EmptyApmCallback : b {
    override fun cg() {
    }
}
