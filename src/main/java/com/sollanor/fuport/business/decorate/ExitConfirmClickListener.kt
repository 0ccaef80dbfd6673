/*
 * Exit-confirm dialog button that cancels the fragment's result, reports a return event, starts
 * the fade-out finish and then closes the dialog, in that order.
 */
package com.sollanor.fuport.business.decorate

import android.content.DialogInterface

internal class ExitConfirmClickListener(private val outer: BaseDecorateFragment) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, which: Int) {
        outer.finishWithCancel()
        outer.reportEvent("return")
        outer.fadeOutAndFinish()
        di.dismiss()
    }
}
