package com.sollanor.fuport.editor.panel.textx.location.decorator

import android.graphics.Color
import android.graphics.Matrix

/**
 * Width and height stay at -1 until resize is first called.
 */
abstract class LocationDecorator : Resizable {

    /**
     * 装饰入口平移后x坐标
     * x-coordinate after the decorator applied translation
     */
    var locationX: Float = 0f

    /**
     * 装饰起始位置平移后y坐标
     * y-coordinate after the decorator applied translation
     */
    var locationY: Float = 0f

    //region View bounds
    /**
     * 绘制装饰view时view的宽度
     * the width of view when we draw decorator. same as [View.getWidth].
     */
    private var width = -1f

    /**
     * 绘制装饰view时view的高度
     * the height of view when we draw decorator. same as [View.getHeight].
     */
    private var height = -1f
    //endregion

    /**
     * 绘制控件边缘时，指定线条宽度
     * stroke width used when we draw the edge of view
     */
    var strokeWidth = 1f

    /**
     * 绘制控件边缘时，指定线条颜色
     * stroke color used when we draw the edge of view
     */
    var color = Color.WHITE

    /**
     * Transform matrix to build the decorator drawing
     */
    var matrix = Matrix()

    /**
     * Opaque value between 0 and 255
     */
    var alpha = 255

    /**
     * Final so that subclasses cannot skip storing the size.
     */
    final override fun resize(width: Float, height: Float) {
        this.width = width
        this.height = height
    }
}
