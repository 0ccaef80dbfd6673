/*
 * Holds the state of one snapshot in progress, shared by the capture task, the consumers and the
 * finish callback. CaptureTask reads renderConfig and writes snapshotBitmap. finishCapture reports
 * the outcome to the callback and clears all three references. addReportFields adds the beauty and
 * entry fields to the save event JSON.
 */
package com.sollanor.fuport.business.snapshot

import android.graphics.Bitmap
import com.sollanor.fuport.common.storage.SettingsStore
import com.lm.fucamera.display.FaceFrame
import org.json.JSONException
import org.json.JSONObject

class SnapshotHelper {
    var snapshotBitmap: Bitmap? = null
    var renderConfig: FaceFrame? = null
    var callback: SnapshotCallback? = null

    /**
     * The shown code only ever sets this to true.
     */
    var ready = true

    interface SnapshotCallback {
        fun onResult(success: Boolean)
    }

    companion object {
        fun addReportFields(json: JSONObject): JSONObject {
            try {
                // remove_acne holds the stored beauty setting (default 1) only after the beauty
                // option has been clicked; otherwise it holds the literal "default".
                if (SettingsStore.getInstance().getInt("sys_beauty_be_clicked", 0) == 1) {
                    json.put("remove_acne", SettingsStore.getInstance().getInt("sys_enable_beauty_opt", 1).toString())
                } else {
                    json.put("remove_acne", "default")
                }
                json.put("save_enter_from", "no")
            } catch (e: JSONException) {
            }
            return json
        }

        // Notifies the callback and releases the captured state.
        fun finishCapture(helper: SnapshotHelper, success: Boolean) {
            helper.ready = true
            helper.callback?.onResult(success)
            // The callback is cleared after it is called, so a second finishCapture notifies
            // nobody.
            helper.callback = null
            helper.renderConfig = null
            helper.snapshotBitmap = null
            helper.ready = true
        }
    }
}
