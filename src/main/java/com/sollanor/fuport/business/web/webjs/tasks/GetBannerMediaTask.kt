/*
 * Returns the current decorate capture to the web page as a base64 data URI under localMedia.
 * execute builds an Observable that rotates the picture bitmap by the angle
 * BitmapUtil.snapToRightAngle gives for the decorate id, then encodes it and hands the JSON to the
 * listener. No scheduler is specified, so the rotation and encoding run on the thread that calls
 * execute.
 */
package com.sollanor.fuport.business.web.webjs.tasks

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Matrix
import com.sollanor.fuport.business.web.webjs.bridge.BridgeCallInfo
import com.sollanor.fuport.common.bitmap.BitmapUtil
import com.lemon.faceu.plugin.camera.decorate.DecorateManager
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import org.json.JSONException
import org.json.JSONObject

class GetBannerMediaTask(
    activity: Activity,
    listener: BaseTask.TaskListener,
    private val callInfo: BridgeCallInfo
) : BaseTask(activity, listener) {

    private val FUNCTION_NAME = "LMGetBannerMedia"
    private val KEY_LOCAL_MEDIA = "localMedia"

    override fun execute() {
        Observable.create(ObservableOnSubscribe<String> { e ->
            val bitmap = DecorateManager.getInstance().takePictureBitmap
            val decorateId = DecorateManager.getInstance().decorateId
            // With no bitmap the page still gets a result, with localMedia set to an empty string.
            val base64 = if (null != bitmap) {
                val angle = BitmapUtil.snapToRightAngle(decorateId)
                val width=bitmap.width
                val height=bitmap.height
                val matrix = Matrix()
                matrix.setRotate(angle.toFloat())
                // Builds a new bitmap over the full width and height with the rotation matrix
                // applied. For example, an angle of 90 turns a 1080x1920 capture into 1920x1080.
                val b = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix,false)
                BitmapUtil.encodeBase64DataUri(b)
            } else ""
            e.onNext(base64)
        }).doOnNext({ base64 ->
            val result = JSONObject()
            try {
                result.put(KEY_LOCAL_MEDIA, base64)
            } catch (e: JSONException) {
            }
            listener.onResult(FUNCTION_NAME, result, callInfo)
        }).doFinally({
            listener?.onTaskDone(this)
        }).subscribe()
    }

    override fun parseParams2(params: String?) {
    }

    override fun cancelTask() {
    }

    override fun isDuplicate(other: BaseTask?): Boolean {
        return false
    }

    override fun getTaskType(): Int {
        return 9
    }

}
