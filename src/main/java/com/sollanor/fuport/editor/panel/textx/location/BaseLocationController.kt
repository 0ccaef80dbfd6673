/*
 * Keeps a location view and an optional decorator view. It removes both from a parent layout on
 * detach, and copies each location and matrix change into the decorator so it redraws.
 */
package com.sollanor.fuport.editor.panel.textx.location

import android.graphics.Matrix
import android.widget.RelativeLayout
import com.sollanor.fuport.editor.panel.textx.location.decorator.DecoratorView
import com.sollanor.fuport.editor.panel.textx.location.layout.LocationView
import com.sollanor.fuport.editor.panel.textx.location.layout.OnTransformChangedListener

/**
 * Base location controller for common location controllers
 */
open class BaseLocationController : OnTransformChangedListener {

    /**
     * Null when there is no decorator. Every use below is null-safe.
     */
    protected var decoratorView: DecoratorView? = null
    //region View
    protected lateinit var locationView: LocationView

    //endregion

    fun detach(parent: RelativeLayout?) {
        // A null parent leaves both views attached.
        if (parent == null) {
            return
        }
        if (null != decoratorView) {
            parent.removeView(decoratorView)
        }
        parent.removeView(locationView)
    }

    /**
     * Reading this before locationView is assigned throws, because locationView is lateinit.
     */
    val locationPosition: String
        get() = locationView.getLocationPosition()

    override fun onTransformChanged(locationX: Float, locationY: Float, matrix: Matrix) {
        decoratorView?.decorator?.locationX = locationX
        decoratorView?.decorator?.locationY = locationY
        // setMatrix copies into the decorator's own matrix, and invalidate schedules a redraw with
        // the new values.
        decoratorView?.setMatrix(matrix)
        decoratorView?.invalidate()
    }
}
