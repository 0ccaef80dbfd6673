/*
 * Event whose status must be assigned before it is read, or the lateinit property throws.
 */
package com.sollanor.fuport.common.events.auth

import com.lm.components.thread.event.Event

/**
 *    description : 当设备授权状态改变的时候
 */
class AuthStatusEvent : Event() {
    lateinit var status: AuthStatus
    companion object {

    }
}
