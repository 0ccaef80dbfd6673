/*
 * Receives the delete-confirmation result. A true result closes the preview, and a DeleteTask is
 * then handed to GalleryExecutors.
 */
package com.sollanor.fuport.gallery.v1

import com.sollanor.fuport.gallery.GalleryExecutors

internal class DeleteConfirmAction(val listener: DeleteClickListener) : (Boolean) -> Unit {
    override fun invoke(confirmed: Boolean) {
        if (confirmed) {
            listener.controller.closeCallback(null, false)
        }
        GalleryExecutors.execute(DeleteTask(this))
    }
}
