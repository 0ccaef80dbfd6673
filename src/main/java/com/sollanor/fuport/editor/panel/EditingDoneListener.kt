/*
 * Callback invoked once the changes of an editing session have been saved.
 */
package com.sollanor.fuport.editor.panel

interface EditingDoneListener {
    /**
     * 本次编辑保存完成
     */
    fun onEditingDone()
}
