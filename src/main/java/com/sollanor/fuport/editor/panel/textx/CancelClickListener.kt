/*
 * A dialog click handler that cancels whichever dialog fired it, whatever the button; it holds no
 * state, so one shared instance serves every caller.
 */
package com.sollanor.fuport.editor.panel.textx

import android.content.DialogInterface

/**
 * [CancelClickListener]
 *
 * 提示弹窗：取消点击监听
 */
internal class CancelClickListener : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface?, which: Int) {
        di?.cancel()
    }

    companion object {
        internal val CANCEL_LISTENER = CancelClickListener()
    }
}
