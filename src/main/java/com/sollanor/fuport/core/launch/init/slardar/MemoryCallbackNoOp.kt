package com.sollanor.fuport.core.launch.init.slardar

import com.bytedance.memory.g.b

/**
 * Memory监控的回调,默认空实现。
 *
 */
internal object MemoryCallbackNoOp : b()
