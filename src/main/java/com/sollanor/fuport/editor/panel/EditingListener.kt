/*
 * Callbacks that receive the editing flag when editing changes or stops.
 */
package com.sollanor.fuport.editor.panel

interface EditingListener {
    /**
     * 编辑发生了改变
     */
    fun onEditingChanged(isEditing: Boolean)

    fun onEditingStopped(isEditing: Boolean)
}
