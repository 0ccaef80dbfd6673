/*
 * Keeps a StrengthController and half its shared scale, read once at construction.
 */
package com.sollanor.fuport.editor.panel.edit

class SliderHelper(private val item: StrengthController) {
    private val halfScale = StrengthController.scale / 2


}
