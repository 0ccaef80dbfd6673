/*
 * Runs on the main thread after a file delete. It releases the current page, removes the deleted
 * item from the model's list, and refreshes the pager adapter.
 */
package com.sollanor.fuport.gallery.v1

import com.sollanor.fuport.gallery.MediaData

internal class RemoveFromListTask(private val task: DeleteTask, private val item: MediaData) : Runnable {
    override fun run() {

        val controller = task.action.listener.controller
        // The page is released before the list changes, while it still shows the removed item.
        controller.viewPager.currentView.release()
        controller.galleryModel.getCurrentItems().remove(item)
        controller.viewPager.adapter!!.notifyDataSetChanged()
    }

}
