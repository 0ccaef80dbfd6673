package com.sollanor.fuport.editor.panel.textx.location.decorator

import android.content.Context
import android.graphics.Canvas
import android.graphics.Matrix
import android.view.View

/**
 * 装饰View
 * Decorator view
 */
class DecoratorView(context: Context): View(context), Resizable {

    /**
     * Only setDecorator replaces the decorator, so it always matches the class last passed in.
     */
    var decorator: LocationDecorator? = null
        private set

    @Throws(IllegalAccessException::class, InstantiationException::class)
    fun <T : LocationDecorator> setDecorator(decoratorClass: Class<T>?) {
        // newInstance needs a no-argument constructor. A null class clears the decorator and hides
        // the view.
        decorator = decoratorClass?.newInstance()
        visibility = if (decorator == null) GONE else VISIBLE
    }

    /**
     * Redirect for the method [View.onDraw].
     */
    final override fun onDraw(canvas: Canvas?) {
        // Final so that subclasses cannot change how this view draws.
        super.onDraw(canvas)
    }

    /**
     * Does nothing while no decorator is set, and the size is not kept for a later one.
     */
    override fun resize(width: Float, height: Float) {
        decorator?.resize(width, height)
    }

    /**
     * Redirect for the method [LocationDecorator.strokeWidth].
     */
    fun setStrokeWidth(strokeWidth: Float) {
        decorator?.strokeWidth = strokeWidth
    }

    /**
     * Redirect for the method [LocationDecorator.setColor].
     */
    fun setColor(color: Int) {
        decorator?.color = color
    }

    /**
     * Redirect for the method [LocationDecorator.setAlpha].
     */
    fun setAlpha(alpha: Int) {
        decorator?.alpha = alpha
    }

    /**
     * Redirect for the method [LocationDecorator.setMatrix].
     */
    fun setMatrix(matrix: Matrix) {
        // Copies the values into the decorator's existing matrix instead of keeping the caller's
        // instance.
        decorator?.matrix?.set(matrix)
    }

    /**
     * Redirect for the method [resize] with equal width and height.
     */
    fun setSize(size: Float) {
        // Square size, for example setSize(48f) gives 48 by 48.
        resize(size, size)
    }

}
