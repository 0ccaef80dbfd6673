/*
 * Deletes the current item's file, posts the item's removal from the list to the controller's
 * main-thread handler, and passes the path to deleteFileCallback.
 */
package com.sollanor.fuport.gallery.v1

import java.io.File

internal class DeleteTask(val action: DeleteConfirmAction) : Runnable {
    override fun run() {
        val controller = action.listener.controller
        val galleryModel = controller.galleryModel
        val item = galleryModel.getCurrentItem()
        // An item with a null path has no file, so the task stops here without touching the list.
        val path = item.path ?: return
        File(path).delete()
        controller.handler.post(RemoveFromListTask(this, item))
        controller.deleteFileCallback(path)
    }
}
