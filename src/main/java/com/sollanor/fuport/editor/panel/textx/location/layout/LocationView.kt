package com.sollanor.fuport.editor.panel.textx.location.layout

import android.content.Context
import android.widget.RelativeLayout

abstract class LocationView protected constructor(context: Context): RelativeLayout(context){

    var onStateChangedListener: OnTransformChangedListener? = null

    /**
     * Reading city before it is assigned throws, because it is lateinit; position is "" until then.
     */
    lateinit var city: String
        private set
    var position: String = ""
        private set

    /**
     * 编辑View中当前的位置
     * Get current location for editor view
     *
     * @return the location name
     */
    open fun getLocationPosition(): String = position

    /**
     * Reports the layout position and current transform each time the size changes.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        onStateChangedListener?.onTransformChanged(left.toFloat(), top.toFloat(), matrix)
    }
}
