/*
 * Event that carries whether editing is active, and always sets its id to "EditingEvent".
 */
package com.sollanor.fuport.editor.panel

import com.lm.components.thread.event.Event

class EditingEvent : Event {
    @JvmField
    var isEditing: Boolean

    /**
     * The private no-argument constructor delegates with editing set to false.
     */
    private constructor() : this(false)

    constructor(isEditing: Boolean) : super() {
        this.isEditing = isEditing
        id = "EditingEvent"
    }

    companion object
}
