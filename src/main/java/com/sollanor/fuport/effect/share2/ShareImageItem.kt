/*
 * Share item that turns imageUrl into a local JPEG when its button is pressed. It passes the file
 * path to onResult, or an empty string on failure. The file is stored in Constants.TMP_DIR and
 * named by the MD5 of the URL. A repeat click on the same URL therefore finds the existing file
 * and returns at once, without a download.
 */
package com.sollanor.fuport.effect.share2

import android.graphics.Bitmap
import android.graphics.Color
import android.text.TextUtils
import android.view.ViewGroup
import com.sollanor.fuport.common.bitmap.BitmapUtil
import com.sollanor.fuport.contants.Constants
import com.lm.components.imagecache.ImageLoader
import com.lm.components.utils.DirUtils
import com.lm.components.utils.DisplayUtils
import com.lm.components.utils.Md5Utils
import java.io.File

/**
 * 显示分享的图片，点击后再下载
 */
internal class ShareImageItem(parent: ViewGroup) : ShareItem(parent) {
    var imageUrl: String? = null

    var onResult: ((String) -> Unit)? = null

    override fun getImageSize() = DisplayUtils.dpToPx(87f)

    override fun getImageTopMargin() = DisplayUtils.dpToPx(30f)

    override fun getImageBackgroundColor() = Color.parseColor("#F2F2F2")

    override fun getDescriptionTopMargin() = DisplayUtils.dpToPx(12f)

    override fun getDescriptionBottomMargin() = DisplayUtils.dpToPx(30f)

    override fun onActionClick() {
        if (TextUtils.isEmpty(imageUrl)) {
            // A null or empty URL reports an empty result without touching the disk or the loader.
            onResult?.invoke("")
            return
        }
        val tmpDirPath = Constants.TMP_DIR
        DirUtils.ensureDirectory(tmpDirPath)
        // The same URL always maps to the same file name, which is what lets the exists check
        // below act as a cache.
        val filePath = tmpDirPath + "/" + Md5Utils.md5(imageUrl!!) + ".jpg"
        val file = File(filePath)
        if (file.exists()) {
            onResult?.invoke(filePath)
            return
        }
        // The button comes back after the save attempt, or when the download fails.
        showLoading()
        imageUrl?.let {
            ImageLoader.loadImage(context, it, object : ImageLoader.LoadCallback {
                override fun onBitmapLoaded(key: String, bitmap: Bitmap) {
                    // A failed save still reports back, with an empty string in place of the path.
                    val success = BitmapUtil.saveBitmapAs(bitmap, file, Bitmap.CompressFormat.JPEG)
                    onResult?.invoke(if (success) filePath else "")
                    showButton()
                }

                override fun onLoadFailed() {
                    onResult?.invoke("")
                    showButton()
                }
            })
        }
    }

    override fun onDestroy() {}
}
