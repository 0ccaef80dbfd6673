/*
 * Turns the render frame held by the shared SnapshotHelper into a saved JPEG and passes the file
 * path through an Rx emitter. The task reads the bitmap from helper.renderConfig, can apply a
 * circular mask and a local-resource watermark, and then writes the file to the save directory. It
 * names the file after the capture time. Success emits the path through onNext, and each failure
 * branch calls onError instead. Each stage overwrites helper.snapshotBitmap, so afterward that
 * field holds the final composed image.
 */
package com.sollanor.fuport.business.snapshot

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.sollanor.fuport.common.appstate.FuCore
import com.sollanor.fuport.common.bitmap.BitmapUtil
import com.sollanor.fuport.common.bitmap.FileStorage
import com.sollanor.fuport.common.utlis.AppConfig
import com.lemon.faceu.plugin.camera.grid.GridCameraManager
import com.lemon.faceu.sdk.utils.Logger
import com.lm.components.utils.BitmapComposeUtils
import com.lm.components.utils.DirUtils
import io.reactivex.ObservableEmitter
import java.io.File

class CaptureTask(
    private val helper: SnapshotHelper,
    private val offsetY: Int,
    private val mTime: Long,
    private val fuOrientation: Int
) : (ObservableEmitter<String>) -> Unit {
    override fun invoke(emitter: ObservableEmitter<String>) {
        // Without a render frame there is nothing to capture, so the task fails at once.
        if (helper.renderConfig != null) {
            helper.snapshotBitmap = helper.renderConfig?.bitmap
            val gridInstance = GridCameraManager.getInstance()
            val gridConfig = gridInstance.getGridStruct()
            if (gridConfig != null && gridConfig.isCircular()) {
                val info = BitmapComposeUtils.Placement()
                // The mask radius is half the width, so a 720-pixel-wide frame gets a 360-pixel
                // radius.
                helper.snapshotBitmap = BitmapComposeUtils.composeWithCircleMask(helper.snapshotBitmap, info, helper.snapshotBitmap!!.width / 2)
            }
            var waterMarkImg: Bitmap? = null
            if (AppConfig.isWatermarkEnabled()) {
                val mark = AppConfig.getWatermarkInfo()
                // Only watermarks backed by a local resource are decoded; any other kind leaves
                // waterMarkImg null and the image unmarked.
                if (mark.isLocalRes()) {
                    waterMarkImg = BitmapFactory.decodeResource(FuCore.getContext().resources, mark.getMarkRes())
                }
            }
            if (waterMarkImg != null) {
                // offsetY is passed through to position the watermark overlay.
                helper.snapshotBitmap = BitmapUtil.drawOverlay(helper.snapshotBitmap!!, waterMarkImg, offsetY)
            }
            // This is checked once, after all the composing steps rather than after each one.
            if (helper.snapshotBitmap == null) {
                emitter.onError(IllegalStateException("loadSnapshotBmp error"))
            } else {
                val dir = FileStorage.getSavePath()
                DirUtils.ensureDir(dir)
                // The path is the save directory plus the formatted capture time, for example
                // <savePath>/<formatted mTime>.jpg.
                val f = dir + "/" + FileStorage.formatTime(mTime) + ".jpg"
                if (BitmapUtil.saveBitmapAs(helper.snapshotBitmap, File(f), Bitmap.CompressFormat.JPEG)) {
                    // Orientation is written into the file only after encoding succeeds, and then
                    // the file is registered with the media store.
                    DirUtils.setImageOrientation(f, fuOrientation)
                    FileStorage.scanFileToMediaStore(f)
                    emitter.onNext(f)
                } else {
                    Logger.e("SnapshotHelper", "saveBmpToFile fail:%s", f)
                    emitter.onError(IllegalStateException("saveBmpToFile error"))
                }
            }
        } else {
            emitter.onError(IllegalStateException("capture failed"))
        }
    }
}
