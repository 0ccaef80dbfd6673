/*
 * Event that carries a mutable shareParams string, with the id ShareOptionEvent set when it is
 * built.
 */
package com.sollanor.fuport.common.events

import com.lm.components.thread.event.Event

class ShareOptionEvent(@JvmField var shareParams: String) : Event() {
    init {
        id = "ShareOptionEvent"
    }

    companion object {

    }
}
