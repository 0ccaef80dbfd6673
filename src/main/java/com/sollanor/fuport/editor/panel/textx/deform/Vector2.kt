/*
 * A PointF with in-place normalization and a projection helper.
 */
package com.sollanor.fuport.editor.panel.textx.deform

import android.graphics.PointF

class Vector2 : PointF() {
    companion object {
        /**
         * Reads vertices as interleaved x,y pairs and returns the min and max of their dot product
         * with axis.
         */
        fun projectionRange(axis: Vector2, vertices: FloatArray): Pair<Float, Float> {
            var min = Float.POSITIVE_INFINITY
            var max = Float.NEGATIVE_INFINITY
            var i = 0

            while (i < vertices.size) {
                val projected = axis.x * vertices[i] + axis.y * vertices[i + 1]
                min = Math.min(min, projected)
                max = Math.max(max, projected)
                i += 2
            }

            return Pair(min, max)
        }
    }

    /**
     * Scales to unit length in place; (3,4) becomes (0.6,0.8).
     */
    fun normalize() {
        val m = Math.sqrt((x * x + y * y).toDouble()).toFloat()
        x /= m
        y /= m
    }
}
