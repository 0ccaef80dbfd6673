/*
 * Shows the captured picture on a template edit page, sized to fit the screen, and hands it on for
 * posting or saving. onViewReady reads DecorateManager's takePictureBitmap on a worker thread,
 * then sets the ImageView's size, bottom margin and bitmap on the UI thread. openPostPage and
 * saveToStory each refresh the camera report, write that same bitmap to a JPEG through saveBitmap,
 * and pass the path to editorListener off the main thread. Their stats event is sent at once on
 * the calling thread. A recreated fragment finishes itself in onCreate before any reporting.
 */
package com.sollanor.fuport.business.template

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.android.maya_faceu_android.record.record.IRecordDelegate
import com.sollanor.fuport.common.appstate.FuCore
import com.sollanor.fuport.common.bitmap.BitmapUtil
import com.sollanor.fuport.common.bitmap.FileStorage
import com.sollanor.fuport.common.bitmap.ScreenInfo
import com.sollanor.fuport.decorate.data.FaceuPublisherData
import com.sollanor.fuport.effect.camerareport.FaceuPublishReportService.CameraReportManager
import com.sollanor.fuport.facade.R
import com.lemon.faceu.plugin.camera.decorate.DecorateManager
import com.lemon.faceu.sdk.utils.Logger
import com.lm.components.utils.DeviceUtils
import com.lm.components.utils.DirUtils
import com.lm.components.utils.DisplayUtils
import com.lm.share.ShareReportInfo
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import java.io.File

/**
 * 模板图片编辑页
 */
class PicEditFragment : TemplateEditBaseFragment() {

    private var picView: ImageView? = null

    companion object {

        private const val TAG = "FragTemplateEditPic"

        /**
         * Builds the shared report parameters with type "video", lets CameraReportManager copy
         * them with "story_pic" and "false", and stores the result's string form as its location;
         * both publishing paths call this before saving.
         */
        private fun updateCameraReport() {
            val reportJson = ReportTracker.buildReportParams("video")
            val extInfo = CameraReportManager.instance.copyWithParams(reportJson, "story_pic", "false")
            CameraReportManager.instance.location = extInfo.toString()
        }
    }


    override fun getContentLayout(): Int {
        return R.layout.frag_template_edit_pic
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A non-null state means the system recreated the page, so it finishes and returns early,
        // and no enter-page event or publisher name is recorded for it.
        if (savedInstanceState != null) {
            Logger.i(TAG, "finish when auto create")
            finishOnMainThread(false)
            return
        }
        ReportTracker.reportEnterEditPage("pic")
        ShareReportInfo.publisher = "story_pic"
    }

    override fun onViewReady(view: View?, savedInstanceState: Bundle?) {
        super.onViewReady(view, savedInstanceState)
        placeholderView?.visibility = View.GONE
        DecorateManager.getInstance().clearCache()
        picView = view?.findViewById(R.id.iv_template_pic)

        // The bitmap is read on a worker thread, and the view is touched only inside uiThread.
        doAsync {
            val decorateManager = DecorateManager.getInstance()
            val takePicBitmap = decorateManager.takePictureBitmap
            uiThread {
                val scaleRate = takePicBitmap.width.toFloat() / takePicBitmap.height
                val targetLayoutParams = picView?.layoutParams as ViewGroup.MarginLayoutParams
                // The picture takes the screen width less sizeSmall on each side, and its height
                // keeps the bitmap's ratio. For example, a 1080x1920 bitmap gives scaleRate
                // 0.5625, so a width of 1000 yields a height of 1777 after truncation.
                targetLayoutParams.width = ScreenInfo.getScreenWidth() - sizeSmall * 2
                targetLayoutParams.height = (targetLayoutParams.width / scaleRate).toInt()

                val navBarH = ScreenInfo.getNavigationBarHeight(FuCore.getAppContext())
                val statusBarH = DeviceUtils.getStatusBarHeight(FuCore.getAppContext())
                // Leftover vertical space is the screen height minus the picture, sizeLarge,
                // sizeMedium, the navigation bar and the status bar, and it can be negative on
                // short screens.
                val height = DisplayUtils.getScreenHeight() - sizeLarge - targetLayoutParams.height - sizeMedium - navBarH - statusBarH
                // Half of any leftover space goes below the picture, on top of sizeLarge. With 200
                // left over, bottomMargin becomes sizeLarge + 100. If nothing is left over, only
                // sizeLarge is used.
                if (height > 0) {
                    targetLayoutParams.bottomMargin = sizeLarge + height / 2
                } else {
                    targetLayoutParams.bottomMargin = sizeLarge
                }
                picView?.layoutParams = targetLayoutParams
                picView?.setBackgroundColor(Color.BLACK)
                picView?.setImageBitmap(takePicBitmap)
            }
        }
    }

    override fun openPostPage() {
        // The save and hand-off run on a worker thread, and the report on the last line is sent
        // without waiting for the file to be written.
        doAsync {
            updateCameraReport()
            val decorateManager = DecorateManager.getInstance()
            val filePath = saveBitmap(decorateManager.takePictureBitmap)
            val decorateParams = FaceuPublisherData(filePath, 0)
            val headType = if (isSupportAweme) {
                IRecordDelegate.HeadType.Aweme
            } else {
                IRecordDelegate.HeadType.Moment
            }
            // A failed save still reaches the listener, with an empty path in FaceuPublisherData.
            editorListener?.showStickerWithMessage(decorateParams, null, IRecordDelegate.EventPage.TEMPLATE_EDIT, headType)
        }
        ReportTracker.reportEnterMomentPost("pic")
    }

    override fun saveToStory() {
        // This follows the same flow as openPostPage, but the data goes to showSticker and the
        // story_save event is reported without waiting.
        doAsync {
            updateCameraReport()
            val decorateManager = DecorateManager.getInstance()
            val filePath = saveBitmap(decorateManager.takePictureBitmap)
            val decorateParams = FaceuPublisherData(filePath, 0)
            val headTypes = if (isSupportAweme) {
                arrayListOf(IRecordDelegate.HeadType.World, IRecordDelegate.HeadType.Aweme, IRecordDelegate.HeadType.Moment)
            } else {
                arrayListOf(IRecordDelegate.HeadType.Moment)
            }
            editorListener?.showSticker(decorateParams)
        }
        ReportTracker.reportStorySave("pic")
    }

    /**
     * Returns an empty path when the bitmap is null or compression fails, so callers get "" in
     * FaceuPublisherData instead of an exception.
     */
    private fun saveBitmap(bitmap: Bitmap?): String {
        if (bitmap == null) {
            return ""
        }
        // A null fileTimestamp is formatted as 0, and because both publishing paths call this with
        // the same fileTimestamp, they build the same file path.
        val timestamp = FileStorage.formatTime(fileTimestamp ?: 0L)
        val filePath = FileStorage.getSavePath() + "/${timestamp}.jpg"
        Logger.i(TAG, "saveTakePicBitmap begin:$filePath")
        val saveRet = BitmapUtil.saveBitmapAs(bitmap, File(filePath), Bitmap.CompressFormat.JPEG)
        if (saveRet) {
            // Orientation is written, and the file registered, only after a successful write. A
            // null phoneOrigDegrees is stored as 0.
            DirUtils.writeOrientation(filePath, phoneOrigDegrees ?: 0)
            FileStorage.scanFileToMediaStore(filePath)
        } else {
            Logger.e(TAG, "saveTakePicBitmap fail:%s", filePath)
        }
        return if (saveRet) filePath else ""
    }
}
