/*
 * Converts between integer slider percents and the float strengths of ImageEditing using the
 * shared scale: setPercent(type, 25) stores 0.25f, and reading back truncates, so 0.257 gives 25.
 */
package com.sollanor.fuport.editor.panel.edit

import com.lemon.libgraphic.business.ImageEditing

class StrengthController(
    private val editing: ImageEditing
) {
    companion object {
        var scale: Int = 100
    }
    fun getDefaultPercent(type: Int): Int {
        return (editing.getDefaultStrength(type) * scale).toInt()
    }

    fun getPercent(type: Int): Int {
        return (editing.getStrength(type) * scale).toInt()
    }

    fun setPercent(type: Int, percent: Int) {
        editing.setStrength(type, percent.toFloat() / scale)
    }
}
