package com.sollanor.fuport.editor.panel.textx.deform

interface Deformable {
    /**
     * The deformable to manage the outline
     */
    val deformable: Deformer

    /**
     * Copy configuration of a target view onto an adjustable outline.
     */
    fun syncDecorator()

    /**
     * Moves the view back toward its parent when it has left it.
     */
    fun fitDeformableToParent() {
        // Delegates to the deformer, which only acts when the view is outside its parent.
        deformable.fitToParent()
    }

    /**
     * Sets whether the padding of the view is taken into account by the [Deformer].
     */
    fun setDeformEnabled(enabled: Boolean) {
        // Switches padding handling in both touch acceptance and the parent bounds check.
        deformable.enabled = enabled
    }
}
