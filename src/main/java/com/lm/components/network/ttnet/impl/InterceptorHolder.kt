package com.lm.components.network.ttnet.impl

import com.bytedance.retrofit2.b.a

/**
 * Holds one shared interceptor slot, which stays null until something assigns it.
 */
object InterceptorHolder {
    var interceptor: a? = null
}
