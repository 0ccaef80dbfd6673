/*
 * Connects a force-login result stream and the guide dialog to a single ForceLoginListener.
 * ShareOptions turns each ResultData it observes into an onForceLoginChanged call, and
 * GuideDismissListener clears showing and reports onGuideDismissed when the dialog closes.
 */
package com.sollanor.fuport.business.guidance

import android.content.DialogInterface
import androidx.lifecycle.Observer
import com.android.maya_faceu_android.record.api.model.ForceLoginBean
import com.android.maya_faceu_android.record.api.model.ResultData

class ForceLoginManager {
    companion object {
        /** Called at app start so the class is loaded before the camera page makes its manager. */
        @JvmStatic
        fun warmUp() {
        }
    }

    var dialog: LoginGuideDialog? = null

    /**
     * Volatile, so a showing=false written from the dismiss callback is seen by other threads.
     */
    @Volatile
    var showing: Boolean = false

    var listener: ForceLoginListener? = null

    interface ForceLoginListener {
        fun onForceLoginChanged(force: Boolean)
        fun onGuideDismissed(force: Boolean)
    }

    class ShareOptions<T>(
        private val manager: ForceLoginManager
    ) : Observer<Any?> {
        /**
         * A null value or null data skips the listener; faceu_force 1 reports true, and any other
         * number, such as 0, reports false.
         */
        override fun onChanged(t: Any?) {
            (t as ResultData<*>?)?.let {
                (it.data as ForceLoginBean?)?.let { forceLoginBean: ForceLoginBean ->
                    manager.listener?.onForceLoginChanged(forceLoginBean.faceu_force == 1)
                }
            }
        }

    }

    class GuideDismissListener(private val manager: ForceLoginManager) :
        DialogInterface.OnDismissListener {
        override fun onDismiss(dialog: DialogInterface?) {
            // Clears showing before notifying, and always passes false as the force value.
            manager.showing = false
            manager.listener?.onGuideDismissed(false)
        }

    }
}
