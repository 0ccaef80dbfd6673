/*
 * Shows a captured photo cropped to 3:4 and, when the action button is pressed, saves it as a file
 * whose path is passed to onResult. setBitmap must run first: it crops the bitmap, sizes the
 * preview, and stores the bitmap and rotation that SaveTask later uses. The save runs as an RxJava
 * Completable on the io scheduler. SaveTask writes savedPath on that thread, and the completion on
 * the main thread reads it. Once savedPath is set, later clicks skip the save and reuse that path.
 */
package com.sollanor.fuport.effect.share2

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.text.TextUtils
import android.view.ViewGroup
import com.sollanor.fuport.common.appstate.FuCore
import com.sollanor.fuport.common.bitmap.BitmapUtil
import com.sollanor.fuport.common.bitmap.ScreenInfo
import com.sollanor.fuport.common.utlis.AppConfig
import com.sollanor.fuport.contants.Constants
import com.sollanor.fuport.libeffect.R
import com.lm.components.utils.DisplayUtils
import io.reactivex.Completable
import io.reactivex.CompletableEmitter
import io.reactivex.CompletableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import kotlin.math.abs

/**
 * Bitmap share item
 */
internal class ShareBitmapItem(parent: ViewGroup) : ShareItem(parent) {
    private var bitmap: Bitmap? = null
    /**
     * Passed to SaveTask for addWatermark and the inverse rotation; it stays 1 until setBitmap
     * sets it.
     */
    private var rotation: Int = 1

    var onResult: ((String) -> Unit)? = null

    /**
     * Volatile because SaveTask writes it on an io thread and onActionClick reads it on the main
     * thread.
     */
    @Volatile
    var savedPath: String? = null

    override fun getImageSize() = DisplayUtils.dpToPx(245f)

    override fun getImageTopMargin() = DisplayUtils.dpToPx(45f)

    override fun getImageBackgroundColor() = context.resources.getColor(R.color.app_gray)

    override fun getDescriptionTopMargin() = DisplayUtils.dpToPx(26f)

    override fun getDescriptionBottomMargin() = DisplayUtils.dpToPx(30f)

    override fun onActionClick() {
        if (TextUtils.isEmpty(savedPath)) {
            showLoading()
            // Disposing the earlier subscription means a previous save's completion no longer
            // reaches onResult.
            disposable?.dispose()

            disposable = bitmap?.let {
                Completable.create(SaveTask(it, rotation))
            }?.subscribeOn(Schedulers.io())?.observeOn(AndroidSchedulers.mainThread())?.doOnComplete {
                // savedPath is non-null here because SaveTask assigns it before it calls
                // onComplete.
                onResult?.invoke(savedPath!!)
                showButton()
            }?.subscribe({}, { showButton() })
        } else {
            onResult?.invoke(savedPath!!)
            showButton()
        }
    }

    override fun onDestroy() {

    }

    private var disposable: Disposable? = null

    internal inner class SaveTask(private val source: Bitmap,
                                  private val rotation: Int) : CompletableOnSubscribe {
        override fun subscribe(emitter: CompletableEmitter) {
            val mark = if (AppConfig.isWatermarkEnabled()) {
                val watermarkInfo = AppConfig.getWatermarkInfo()
                if (watermarkInfo.isLocalRes()) {
                    BitmapFactory.decodeResource(FuCore.getContext().resources, watermarkInfo.getMarkRes())
                } else {
                    null
                }
            } else null
            // Without an enabled local watermark resource, the source bitmap is saved unchanged
            // apart from the rotation.
            val bitmap = if (mark != null) BitmapUtil.addWatermark(source, mark, rotation) else source
            val rotatedBitmap = BitmapUtil.rotateBitmap(ScreenInfo.getInverseRotation(rotation), bitmap)
            // The file name is the current time in milliseconds with no extension, so saves made
            // at different times go to different files.
            val path = Constants.TMP_DIR + File.separator + System.currentTimeMillis()
            BitmapUtil.saveBitmapToPath(rotatedBitmap, path)
            savedPath = path
            emitter.onComplete()
        }
    }

    fun setBitmap(bitmap: Bitmap, rotation: Int) {
        var originBitmap = bitmap
        val width = originBitmap.width
        val height = originBitmap.height
        // Example: 1080x1920 gives finalHeight 1440, which differs from 1920, so the bitmap is
        // cropped toward 1080x1440. A 900x1200 bitmap already matches, and a 1000x1000 square is
        // left as it is.
        val finalHeight = (width * 4f / 3f).toInt()
        if (abs(width - height) > 1 && abs(finalHeight - height) > 0) {
            // crop to 3:4 unless the image is square or already 3:4
            originBitmap = BitmapUtil.cropBitmap(originBitmap, false, width, finalHeight)
        }
        val finalWidth = originBitmap.width
        val finalHeight1 = originBitmap.height
        val lp = imageView.layoutParams
        // The width is fixed at 240dp and the height is scaled to the bitmap's ratio, so 1080x1440
        // gives 320dp. This replaces the square size that applyLayout sets, so applyLayout must
        // not run after this.
        lp.width = DisplayUtils.dpToPx(240f)
        lp.height = (lp.width * finalHeight1 / finalWidth.toFloat()).toInt()
        imageView.layoutParams = lp
        imageView.setImageBitmap(originBitmap)

        this.rotation = rotation
        this.bitmap = originBitmap
    }
}
