/*
 * Event whose share type and channel are set after it is created; reading either one before it is
 * set throws.
 */
package com.sollanor.fuport.common.events

import com.lm.components.thread.event.Event

class ShareResultEvent : Event() {
    lateinit var shareType: String
    lateinit var shareChannel: String

    companion object {

    }
}
