/*
 * Dialog button listener that only closes its dialog, whichever button was pressed.
 */
package com.sollanor.fuport.business.decorate

import android.content.DialogInterface

internal class DismissClickListener(private val outer: BaseDecorateFragment) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, which: Int) {
        di.dismiss()
    }
}
