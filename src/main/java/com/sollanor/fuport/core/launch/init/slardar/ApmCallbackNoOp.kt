package com.sollanor.fuport.core.launch.init.slardar

import com.bytedance.apm.f.a

/**
 * 默认空实现
 *
 */
internal object ApmCallbackNoOp : a
