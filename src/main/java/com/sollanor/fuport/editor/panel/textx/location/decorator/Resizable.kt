package com.sollanor.fuport.editor.panel.textx.location.decorator

/**
 * Lets a decorator follow the size of the view it is drawn for.
 */
interface Resizable {
    /**
     * Update the size for decorator
     *
     * @param width the root width for decorator, same as [View.getWidth]
     * @param height the root height for decorator, same as [View.getHeight]
     */
    fun resize(width: Float, height: Float)
}
