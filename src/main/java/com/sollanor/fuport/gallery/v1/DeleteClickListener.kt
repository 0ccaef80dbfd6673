/*
 * Handles the delete button by passing action code 0, the current item and a DeleteConfirmAction
 * to the controller's action callback.
 */
package com.sollanor.fuport.gallery.v1

import android.view.View

internal class DeleteClickListener(val controller: PreviewController) : View.OnClickListener {
    override fun onClick(view: View?) {
        controller.actionCallback(0, listOf(controller.galleryModel.getCurrentItem()), DeleteConfirmAction(this))
    }
}
