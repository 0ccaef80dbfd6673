/*
 * Lazily created singleton that opens the camera publish screen and passes finished stickers back
 * to the caller. openPublisher stores the caller's EditorListener, reads a pending count from
 * settings and builds a CameraPublishFragment. The fragment gets its arguments, the count, the
 * orientation-based session type and the listener. When publishing completes, publishListener
 * forwards the params to the stored listener. openPublisher must run first, or publish finds no
 * listener and does nothing.
 */
package com.sollanor.fuport.editor

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.android.maya_faceu_android.record.record.IRecordDelegate
import com.sollanor.fuport.common.bitmap.GlobalConfig
import com.sollanor.fuport.common.storage.SettingsStore
import com.sollanor.fuport.core.camera.MultiCameraFragment
import com.sollanor.fuport.core.camera.publisher.CameraPublishFragment
import com.sollanor.fuport.decorate.data.DecorateParams
import com.sollanor.fuport.decorate.publish.DecorateHelper

class FaceuPublish private constructor() {

    companion object {
        /**
         * SYNCHRONIZED ensures that concurrent first accesses still create only one instance.
         */
        private val lazyInstance: Lazy<FaceuPublish> = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            FaceuPublish()
        }

        val instance: FaceuPublish
            get() = lazyInstance.value
    }

    @JvmField
    var recordDelegate: EditorListener? = null

    var cameraFragment: MultiCameraFragment? = null

    var extras: Map<String, String>? = null

    @JvmField
    val publishListener = object : DecorateHelper {
        override fun startPublish(activity: FragmentActivity) {
        }

        override fun publish(params: DecorateParams, duration: Long, pendingType: Int) {
            recordDelegate?.also { _delegate ->
                _delegate.showStickerWithMessage(
                    params = params,
                    mode = IRecordDelegate.RecordDefaults.defaultHeadTypeB
                )
            }
        }

        override fun cancel() {
        }
    }

    fun openPublisher(
        actionModule: Int,
        sendImName: String?,
        recordDelegate: EditorListener
    ): CameraPublishFragment {
        this.recordDelegate = recordDelegate
        // Reads the count before the reset below, so with actionModule 1 the fragment still
        // receives the earlier stored value, for example 3, while settings now hold 1.
        val pendingCount = SettingsStore.getInstance().getInt(20001, 1)
        SettingsStore.getInstance().getInt(20002, pendingCount)
        if (actionModule == 1) {
            SettingsStore.getInstance().setInt(20001, 1)
        }
        val sessionType = GlobalConfig.getOrientation()
        cameraFragment = CameraPublishFragment().apply {
            arguments = Bundle().apply {
                putInt("action_module", actionModule)
                putString("send_im_name", sendImName)
            }
            this.pendingCount = pendingCount
            this.sessionType = sessionType
            this.editor = recordDelegate
        }
        // Returns the fragment just stored in cameraFragment.
        return cameraFragment as? CameraPublishFragment
            ?: throw NullPointerException()
    }

}
