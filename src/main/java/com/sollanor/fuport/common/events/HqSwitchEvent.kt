/*
 * Carries no data, and its id string is CameraPreviewSizeEvent.
 */
package com.sollanor.fuport.common.events

import com.lm.components.thread.event.Event

class HqSwitchEvent : Event() {
    init {
        id = "CameraPreviewSizeEvent"
    }

    companion object {

    }
}
