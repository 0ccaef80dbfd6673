/*
 * Handles a pick from the gallery that StoragePermissionCallback opens. A valid image or video
 * goes to the decorate editor, and a cancel reports a quit only if no pick opened the editor. The
 * galleryOpened flag on the main activity links the two paths.
 */
package com.sollanor.fuport.business.mainpage

import android.app.Activity
import android.content.Intent
import android.os.Parcelable
import com.sollanor.fuport.datareport.manager.StatsReporter
import com.sollanor.fuport.decorate.ActivityDecorateGalleryBase
import com.sollanor.fuport.editor.panel.a.EditData
import com.sollanor.fuport.facade.R
import com.sollanor.fuport.gallery.MediaActionCallback
import com.sollanor.fuport.gallery.MediaData
import com.lm.components.utils.ClickGuard
import com.lm.components.utils.ToastUtils

class GalleryPickListener(private val mActivity: BaseMainPageActivity?) : MediaActionCallback {
    override fun confirmDelete(activity: Activity, data: MediaData, successCb: (shouldDelete: Boolean) -> Unit) {
        // Rapid repeat taps and items without a path are ignored.
        if (ClickGuard.isFastClick() || data.path == null) {
            return
        }

        // type 1 is a video
        if (data.type == 1 && data.duration < 1000L) {
            ToastUtils.makeTextById(activity, R.string.gallery_video_duration_limit).show()
            return
        }

        // GIFs are refused with a toast, and successCb is not called.
        if (data.path!!.endsWith(".gif") || data.path!!.endsWith(".GIF")) {
            ToastUtils.makeTextById(activity, R.string.gallery_format_limit).show()
        } else {
            // galleryOpened is set so that the following onCancel skips the quit report.
            successCb(false)
            mActivity?.galleryOpened = true
            val intent = Intent()
            intent.setClass(activity, ActivityDecorateGalleryBase::class.java)
            val decorateData = EditData(
                    data.type, data.path,
                    false, "", 0, "", "import_album")
            intent.putExtra("edit_data", decorateData as Parcelable)
            activity.startActivity(intent)
            activity.overridePendingTransition(R.anim.anim_right_in, R.anim.anim_stay)
        }
    }

    override fun onCancel() {
        if (mActivity?.galleryOpened == false) {
            StatsReporter.reportEventOnly("click_album_select_quit_option")
        }
        // Reset after every cancel, so each gallery session starts clear.
        mActivity?.galleryOpened = false
    }
}
