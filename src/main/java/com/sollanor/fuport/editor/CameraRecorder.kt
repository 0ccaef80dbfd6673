/*
 * Adapts a MultiCameraFragment to the IRecorder interface. getEditFragment() creates or fetches
 * the fragment once, based on recordConfig.businessSource. It then wires up the edit listener and
 * the visibility callback and sets the camera-report defaults. Lifecycle and key callbacks forward
 * to that fragment only after isInit is set. When editing finishes, editListener measures the
 * resulting picture or video and builds a MediaInfo whose editThroughMap carries report, text,
 * topic and watermark extras. onResume, onPause and onVisibilityChanged share uiFlagsPending and
 * savedUiFlags to decide who applies the immersive system UI flags and who puts the fixed
 * light-status-bar set back.
 */
package com.sollanor.fuport.editor

import android.app.Activity
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import androidx.lifecycle.LifecycleOwner
import com.android.maya_faceu_android.record.model.BusinessEntity
import com.android.maya_faceu_android.record.model.BusinessSource
import com.android.maya_faceu_android.record.model.MediaData
import com.android.maya_faceu_android.record.model.MediaDataSource
import com.android.maya_faceu_android.record.model.MediaDataType
import com.android.maya_faceu_android.record.model.MediaInfo
import com.android.maya_faceu_android.record.model.ReviewEntity
import com.android.maya_faceu_android.record.model.StickerMsgModel
import com.android.maya_faceu_android.record.record.IRecordDelegate
import com.android.maya_faceu_android.record.record.IRecorder
import com.android.maya_faceu_android.record.record.RecordParams
import com.sollanor.fuport.common.appstate.FuCore
import com.sollanor.fuport.common.bitmap.ScreenInfo
import com.sollanor.fuport.common.ffmpeg.FFmpegBaseDecoder
import com.sollanor.fuport.common.shareconfigstg.ShareConfigManager
import com.sollanor.fuport.common.storage.SettingsStore
import com.sollanor.fuport.common.utlis.AppConfig
import com.sollanor.fuport.core.camera.MultiCameraFragment
import com.sollanor.fuport.decorate.data.DecorateParams
import com.sollanor.fuport.decorate.report.DecoratePageReportUtils
import com.sollanor.fuport.effect.camerareport.FaceuPublishReportService
import com.sollanor.fuport.followingshot.FsReportManager
import com.sollanor.fuport.uimodule.activity.UiFragment
import com.lemon.faceu.sdk.utils.Logger
import com.lm.components.utils.DisplayUtils
import com.lm.components.utils.ScreenUtils
import com.lm.share.ShareReportInfo
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale

/**
 * Holds one MultiCameraFragment for its whole lifetime. recordConfig.businessSource decides how
 * that fragment is obtained, whether the window's FLAG_FULLSCREEN is touched, and whether
 * watermark arguments are attached to finished media.
 */
class CameraRecorder(
    private val recordDelegate: IRecordDelegate,
    internal val recordConfig: RecordParams
) : IRecorder, UiFragment.VisibilityListener {
    /**
     * Every callback except getEditFragment() checks this first, because multiCameraFragment is
     * lateinit and only assigned inside getEditFragment().
     */
    private var isInit = false

    private lateinit var multiCameraFragment: MultiCameraFragment
    private var pendingText: String = ""

    /**
     * This single listener instance is given to the fragment through its editor property for every
     * source, and also through openPublisher for IM and head records.
     */
    private var editListener: EditorListener = object : EditorListener {
        override fun showSticker(params: DecorateParams) {
            // Any type other than 0 counts as video, and the same test picks the MediaDataType
            // further down.
            val isVideo = params.type != 0

            val (width, height, duration) = if (!isVideo) {
                val decodeConfig = BitmapFactory.Options()
                // inJustDecodeBounds makes decodeFile read only the image header, so outWidth and
                // outHeight are filled without loading pixels. Pictures always get a duration of
                // 0.
                decodeConfig.inJustDecodeBounds = true
                BitmapFactory.decodeFile(params.path, decodeConfig)
                val imageWidth = decodeConfig.outWidth
                val imageHeight = decodeConfig.outHeight
                Triple(imageWidth, imageHeight, 0)
            } else {
                // A missing video file yields a size of 0 by 0 with zero duration and never
                // reaches the retriever.
                if (!File(params.path).exists()) {
                    Triple(0, 0, 0)
                } else {
                    var width = 0
                    var height = 0
                    var duration = 0
                    try {
                        val retriever = MediaMetadataRetriever()
                        retriever.setDataSource(params.path)
                        // Rotation is read from metadata only on API 17 and later; older devices
                        // take it as 0.
                        val rotation: Int =
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                Integer.parseInt(
                                    retriever.extractMetadata(
                                        MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION
                                    )
                                )
                            } else 0
                        width =
                            Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH))
                        height =
                            Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT))
                        // A 90 or 270 degree rotation swaps the stored size so it matches how the
                        // video is shown. For example, a 1920 by 1080 stream tagged 90 is reported
                        // as 1080 by 1920.
                        if (rotation == 270 || rotation == 90) {
                            val tmp = height
                            height = width
                            width = tmp
                        }
                        // The duration is only read when the size could be read
                        try {
                            // If this parse fails, duration stays 0 while the width and height
                            // already read are kept.
                            duration =
                                Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
                        } catch (e: Exception) {
                        }
                    } catch (e: Exception) {

                    }
                    // Any exception in the outer block keeps whichever values were assigned before
                    // it and leaves 0 for the rest. For example, a null width string reaching
                    // parseInt leaves all three at 0.
                    Triple(width, height, duration)
                }
            }

            val mediaType: MediaDataType =
                if (params.type == 0) MediaDataType.PICTURE_DATA else MediaDataType.VIDEO_DATA

            // getEditFragment() sets MediaSourceHolder.source to SOURCE_CAMERA on first init, and
            // whatever it holds at call time goes into MediaInfo.
            Logger.d("MediaCreatorSourceResult", MediaSourceHolder.source.toString())
            val info =
                MediaInfo(mediaType, width, height, params.path, MediaSourceHolder.source)
            info.videoDuration = duration
            info.videoCoverPath = params.coverPath
            //在MediaInfo中增加编辑过后的resources
            val mediaEditThroughMap = ResourceIdsBuilder.getResourceIds()
            val sharePublishExtraArgs =
                FaceuPublishReportService.CameraReportManager.instance.location
            Logger.d("FaceuRecord", "sharePublishExtraArgs = $sharePublishExtraArgs")
            // report_info carries the report manager's location string unchanged here; the
            // sticker-message path may rewrite its enter_from.
            mediaEditThroughMap["report_info"] = sharePublishExtraArgs
            // The edit text is wrapped in a one-element JSON array, so hi becomes ["hi"]. The
            // entry is left out when the text is null or empty.
            if (!TextUtils.isEmpty(params.editText)) {
                val textArray = JSONArray()
                textArray.put(params.editText)
                mediaEditThroughMap["faceu_texts"] = textArray.toString()
            }
            info.editThroughMap = mediaEditThroughMap
            // Watermark arguments are built only for the main record source.
            if (recordConfig.businessSource == BusinessSource.MAIN_RECORD) {
                val waterMarkArgs = JSONObject()
                waterMarkArgs.put("device", "android")
                val watermarkId: Int = AppConfig.selectedWatermarkId
                waterMarkArgs.put("watermark_id", watermarkId)
                // The formatted current date is added only for watermark id 103 and the stored
                // location only for id 200. Any other id carries just the device and id fields.
                if (watermarkId == 103) {
                    val sdf = SimpleDateFormat("MM月dd日", Locale.CHINA)
                    waterMarkArgs.put("watermark_time", sdf.format(Date(System.currentTimeMillis())))
                }
                if (watermarkId == 200) {
                    waterMarkArgs.put("location", AppConfig.watermarkLocation)
                }
                val watermarkLoc = JSONArray()
                // y is 90 divided by the screen width after DisplayUtils.pxToDp; a converted width
                // of 360 gives y = 0.25.
                val y: Float = 90.0f / DisplayUtils.pxToDp(
                    ScreenInfo.getScreenWidth()
                )
                // Positions are written by index, producing the array [0.0, -1.0, y, 0.0].
                watermarkLoc.put(0, 0.0f)
                watermarkLoc.put(1, -1.0f)
                watermarkLoc.put(2, y)
                watermarkLoc.put(3, 0.0f)
                waterMarkArgs.put("watermark_positions", watermarkLoc)
                mediaEditThroughMap["xplus_remove_water_mark_args"] = waterMarkArgs.toString()
            }
            var reviewEntity: ReviewEntity? = null
            // The review entity points at originPath when one is set, otherwise at the edited
            // output path. The begin and end positions pass through unchanged.
            if (!TextUtils.isEmpty(params.originPath)) {
                reviewEntity = ReviewEntity(
                    params.originPath!!,
                    "",
                    params.beginPos,
                    params.endPos
                )
            } else {
                reviewEntity = ReviewEntity(params.path, "", params.beginPos, params.endPos)
            }
            val businessEntity = BusinessEntity(recordConfig.businessSource)
            val mediaData = MediaData(info, reviewEntity, businessEntity)


            Logger.d(
                "FaceuRecord",
                "onEditFinish path = ${params.path},type = ${params.type} ,originPath = ${params.originPath}, editText =${params.editText}"
            )
            if (params.imVideoData?.isIMVideoCutCase == true) {
            }
        }

        // Builds the result the same way as showSticker, with these differences: video size and
        // duration come from FFmpegBaseDecoder, and it adds enter_from, long-video and
        // sticker-topic extras. It also passes the result to holder objects on the main thread
        // and, for IM records, clears the publisher's references.
        override fun showStickerWithMessage(
            params: DecorateParams,
            stickerMsg: StickerMsgModel?,
            position: Int,
            headType: IRecordDelegate.HeadType?
        ) {
            val isVideo = params.type != 0
            val (width, height, duration) = if (!isVideo) {
                val decodeConfig = BitmapFactory.Options()
                decodeConfig.inJustDecodeBounds = true
                BitmapFactory.decodeFile(params.path, decodeConfig)
                val imageWidth = decodeConfig.outWidth
                val imageHeight = decodeConfig.outHeight
                Triple(imageWidth, imageHeight, 0)
            } else {
                if (!File(params.path).exists()) {
                    Triple(0, 0, 0)
                } else {
                    var width = 0
                    var height = 0
                    var duration = 0
                    try {
                        // Size, rotation and duration are read after init(). An exception at any
                        // point keeps the values already assigned and leaves 0 for the rest.
                        val decoder = FFmpegBaseDecoder(
                            params.path,
                            500000,
                            15 * 1000000
                        )
                        decoder.init()
                        width = decoder.originalWidth
                        height = decoder.originalHeight
                        val rotation: Int = decoder.rotation
                        if (rotation == 270 || rotation == 90) {
                            val tmp = height
                            height = width
                            width = tmp
                        }
                        // The decoder's duration is divided by 1000 and then truncated to Int, so
                        // 15,000,000 becomes 15000.
                        duration = (decoder.duration / 1000L).toInt()
                    } catch (e: Exception) {

                    }
                    Triple(width, height, duration)
                }
            }

            val mediaType: MediaDataType =
                if (params.type == 0) MediaDataType.PICTURE_DATA else MediaDataType.VIDEO_DATA

            Logger.d("MediaCreatorSourceResult", MediaSourceHolder.source.toString())
            val info =
                MediaInfo(mediaType, width, height, params.path, MediaSourceHolder.source)
            info.videoDuration = duration
            info.videoCoverPath = params.coverPath
            //在MediaInfo中增加编辑过后的resources
            val mediaEditThroughMap = ResourceIdsBuilder.getResourceIds()
            var sharePublishExtraArgs: String? =
                FaceuPublishReportService.CameraReportManager.instance.location
            // A location mentioning share_sticker_to_friend or unlock_sticker_to_friends passes
            // through untouched. Otherwise, when params.parentActivity is set, it is parsed as
            // JSON and its enter_from is overwritten with DecoratePageReportUtils.publisher. A
            // null location stays null.
            sharePublishExtraArgs = sharePublishExtraArgs?.let {
                if (it.contains("share_sticker_to_friend") || it.contains(
                        "unlock_sticker_to_friends"
                    )
                ) {
                    it
                } else {
                    if (params.parentActivity != null) {
                        JSONObject(it).apply {
                            put(
                                "enter_from",
                                DecoratePageReportUtils.publisher
                            )
                        }.toString()
                    } else it
                }
            }
            Logger.d("FaceuRecord", "sharePublishExtraArgs = $sharePublishExtraArgs")
            mediaEditThroughMap["report_info"] = sharePublishExtraArgs
            if (!TextUtils.isEmpty(params.editText)) {
                val textArray = JSONArray()
                textArray.put(params.editText)
                mediaEditThroughMap["faceu_texts"] = textArray.toString()
            }
            // long_video_path is added only for long videos that have a non-empty path.
            if (params.isLongVideo && !TextUtils.isEmpty(params.longVideoPath)) {
                mediaEditThroughMap["long_video_path"] = params.longVideoPath
            }

            // Without a sticker message an empty id is passed. faceu_text_extra is added only when
            // the returned topic JSON is non-empty.
            var topicJson = ShareConfigManager.getInstance(FuCore.getAppContext()).buildTopicJson(
                stickerMsg?.id ?: ""
            )
            if (!TextUtils.isEmpty(topicJson)) {
                mediaEditThroughMap["faceu_text_extra"] = topicJson
            }
            info.editThroughMap = mediaEditThroughMap
            if (recordConfig.businessSource == BusinessSource.MAIN_RECORD) {
                val waterMarkArgs = JSONObject()
                waterMarkArgs.put("device", "android")
                val watermarkId: Int = AppConfig.selectedWatermarkId
                waterMarkArgs.put("watermark_id", watermarkId)
                if (watermarkId == 103) {
                    val sdf = SimpleDateFormat("MM月dd日", Locale.CHINA)
                    waterMarkArgs.put("watermark_time", sdf.format(Date(System.currentTimeMillis())))
                }
                if (watermarkId == 200) {
                    waterMarkArgs.put("location", AppConfig.watermarkLocation)
                }
                val watermarkLoc = JSONArray()
                val y: Float = 90.0f / DisplayUtils.pxToDp(
                    ScreenInfo.getScreenWidth()
                )
                watermarkLoc.put(0, 0.0f)
                watermarkLoc.put(1, -1.0f)
                watermarkLoc.put(2, y)
                watermarkLoc.put(3, 0.0f)
                waterMarkArgs.put("watermark_positions", watermarkLoc)
                mediaEditThroughMap["xplus_remove_water_mark_args"] = waterMarkArgs.toString()
            }
            var reviewEntity: ReviewEntity? = null
            // Only the originPath branch passes needAudioPreview; the edited-path branch uses the
            // four-argument constructor.
            if (!TextUtils.isEmpty(params.originPath)) {
                reviewEntity = ReviewEntity(
                    params.originPath!!,
                    "",
                    params.beginPos,
                    params.endPos,
                    params.needAudioPreview
                )
            } else {
                reviewEntity = ReviewEntity(params.path, "", params.beginPos, params.endPos)
            }

            val businessEntity = BusinessEntity(recordConfig.businessSource)
            val mediaData = MediaData(info, reviewEntity, businessEntity)

            Logger.d(
                "FaceuRecord",
                "onEditFinish path = ${params.path},type = ${params.type} ,originPath = ${params.originPath}, editText =${params.editText}"
            )

            // The holders are built later on the main looper, not inside this call.
            // EditResultHolder receives this recorder, the params and the computed duration;
            // StickerHolder receives the possibly null sticker message.
            Handler(FuCore.getContext().mainLooper).post {
                EditResultHolder(this@CameraRecorder, params, duration)
                StickerHolder(stickerMsg)
            }

            // For IM records, the shared publisher's recordDelegate and cameraFragment references
            // are cleared once the result has been handed off.
            if (recordConfig.businessSource == BusinessSource.IM_RECORD) {
                FaceuPublish.instance.recordDelegate = null
                FaceuPublish.instance.cameraFragment = null
            }
            // ShareReportInfo source and target are overwritten with the material name and id
            // currently bound in FsReportManager.
            ShareReportInfo.source = FsReportManager.sBindMaterialName
            ShareReportInfo.target = FsReportManager.sBindMaterialId
        }
    }

    private var lastIndex = -1

    /**
     * Used only by IM records. It stays false until the fragment first reports itself visible
     * after init, so immersive flags are applied once, on that first show.
     */
    private var readyCameraFragment = false

    /**
     * Builds and configures the fragment only on the first call; later calls return the same
     * fragment without reading the extras again. Call it before the other callbacks, because
     * isInit is set only here.
     */
    override fun getEditFragment(): LifecycleOwner {
        val extra: Bundle? = recordConfig.extras
        val conversationId =
            extra?.getString("conversation_id")

        if (!isInit) {
            when (recordConfig.businessSource) {
                BusinessSource.IM_RECORD -> {
                    readyCameraFragment = false

                    // IM records ask openPublisher for scene 2 and mark the fragment's from-scene
                    // as 2. Head records further down use 1 and 3.
                    multiCameraFragment = FaceuPublish.instance
                        .openPublisher(
                            2,
                            conversationId,
                            editListener
                        ) as MultiCameraFragment
                    multiCameraFragment.markReady()
                    multiCameraFragment.setFromScene(2)
                    initCameraReport(false, readEnterFrom(extra))
                    FaceuPublishReportService.CameraReportManager.instance
                        .defaultEnterFrom = "im_publisher"
                }

                BusinessSource.HEAD_RECORD -> {
                    FaceuPublishReportService.CameraReportManager.instance
                        .defaultEnterFrom = "create_avatar"
                    multiCameraFragment = FaceuPublish.instance.openPublisher(
                        1,
                        conversationId,
                        editListener
                    ) as MultiCameraFragment
                    multiCameraFragment.markReady()
                    multiCameraFragment.setFromScene(3)
                    // Passing true makes initCameraReport report the media panel option as true
                    // regardless of the stored setting.
                    initCameraReport(true, readEnterFrom(extra))
                }

                BusinessSource.MAIN_RECORD -> {
                    // Main and other sources create a fresh fragment with no ready mark and no
                    // from-scene.
                    multiCameraFragment = MultiCameraFragment()
                    initCameraReport(false, readEnterFrom(extra))
                    FaceuPublishReportService.CameraReportManager.instance
                        .defaultEnterFrom = "publisher"
                }

                else -> {
                    multiCameraFragment = MultiCameraFragment()
                    initCameraReport(false, readEnterFrom(extra))
                    FaceuPublishReportService.CameraReportManager.instance
                        .defaultEnterFrom = "publisher"
                }
            }

            // Set for every source, including fragments from openPublisher that already received
            // editListener.
            multiCameraFragment.editor = editListener
            // The activity hosts the page as its root: Back, once the page's panels and children pass it on, is the activity's.
            multiCameraFragment.disableBackKey()
            multiCameraFragment.addVisibilityListener(this@CameraRecorder)
            // The shared publisher's extras are replaced with an empty map each time a recorder
            // initialises.
            FaceuPublish.instance.extras = HashMap()
            isInit = true
            FaceuPublishReportService.CameraReportManager.instance
                .defaultPostType = "new"
            // Marks media as camera-sourced for the MediaInfo built in both listener methods.
            MediaSourceHolder.source = MediaDataSource.SOURCE_CAMERA
        }
        return multiCameraFragment
    }

    /**
     * True means onPause leaves the system UI alone. That happens either because onResume found no
     * activity yet, or because an IM record applied the flags on first show and restores them
     * itself when hidden.
     */
    private var uiFlagsPending = false
    /**
     * Only ever holds the light-status-bar, layout-fullscreen and layout-stable set, whether it
     * comes from applyImmersiveFlags or from onVisibilityChanged.
     */
    private var savedUiFlags = 0

    /**
     * With no activity yet, applying the flags is deferred until the fragment reports itself
     * visible; the camera resumes either way.
     */
    override fun onResume() {
        if (!isInit) return
        val activity: Activity? = multiCameraFragment.activity
        if (activity == null) {
            uiFlagsPending = true
        } else {
            savedUiFlags = applyImmersiveFlags(activity)
        }
        multiCameraFragment.onCameraResume()
    }

    /**
     * Unless flags are pending, non-IM records drop the window's FLAG_FULLSCREEN and every source
     * gets the fixed light-status-bar layout flags. The pending mark is then cleared and the
     * camera paused.
     */
    override fun onPause() {
        if (!isInit) return
        if (!uiFlagsPending) {
            if (recordConfig.businessSource != BusinessSource.IM_RECORD) {
                multiCameraFragment.activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            }
            multiCameraFragment.activity?.window?.decorView?.systemUiVisibility =
                (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
        }
        uiFlagsPending = false
        multiCameraFragment.onCameraPause()
    }

    /**
     * Non-IM records reapply immersive flags on every show that has an activity. IM records apply
     * them only on the first show after init, and restore savedUiFlags when hidden while flags are
     * pending.
     */
    override fun onVisibilityChanged(isVisible: Boolean) {
        if ((isVisible) && recordConfig.businessSource != BusinessSource.IM_RECORD) {
            val activity: Activity? = multiCameraFragment.activity
            if (activity != null) {
                applyImmersiveFlags(activity)
                // Completes a resume that found no activity by recording the restore flags and
                // clearing the pending mark.
                if (uiFlagsPending) {
                    savedUiFlags = (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                            or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            or View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
                    uiFlagsPending = false
                }
            }
        }
        if (recordConfig.businessSource == BusinessSource.IM_RECORD) {
            if (isVisible) {
                if (isInit && !readyCameraFragment) {
                    val activity: Activity? = multiCameraFragment.activity
                    if (activity != null) {
                        // Pending is set so that onPause skips its own reset, leaving the restore
                        // to the hide branch below.
                        uiFlagsPending = true
                        savedUiFlags = applyImmersiveFlags(activity)
                    }
                    readyCameraFragment = true
                }
            } else if (isInit) {
                if (uiFlagsPending) {
                    multiCameraFragment.activity?.window?.decorView?.systemUiVisibility = savedUiFlags
                }
                uiFlagsPending = false
            }
        }
    }

    /**
     * Sets the full-screen system UI flags on the activity's window and returns the flags to restore later.
     */
    private fun applyImmersiveFlags(activity: Activity): Int {
        val window = activity.window
        val decorView = window.decorView
        var newUi: Int
        // When the status bar should show, SYSTEM_UI_FLAG_FULLSCREEN is cleared. Otherwise it is
        // set, and non-IM records also add the window's FLAG_FULLSCREEN. Both branches add
        // layout-stable and layout-fullscreen on top of the current visibility.
        if (ScreenUtils.instance.shouldShowStatusBar(decorView.context)) {
            newUi = decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_FULLSCREEN.inv()
            newUi = newUi or (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
        } else {
            if (recordConfig.businessSource != BusinessSource.IM_RECORD) {
                activity.window
                    .addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            }
            newUi = decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_FULLSCREEN
            newUi = newUi or (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
        }

        decorView.systemUiVisibility = newUi
        // The returned set is fixed and does not depend on the flags the decor view had before the
        // call.
        return (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
    }

    /**
     * Key events reach the fragment only after init and while it is attached. Otherwise false is
     * returned so the host handles the key.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (isInit) {
            if (multiCameraFragment.isAdded) {
                return multiCameraFragment.onKeyDown(keyCode, event!!)
            }
        }
        return false
    }

    /**
     * Handles key releases under the same init and attached conditions as onKeyDown.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        if (isInit) {
            if (multiCameraFragment.isAdded) {
                return multiCameraFragment.onKeyUp(keyCode, event!!)
            }
        }
        return false
    }

    companion object {
        private fun initCameraReport(isCreateAvatar: Boolean, enterFrom: String) {
            // The media panel option is true when creating an avatar, or when setting 20001 reads
            // 1, which is also its default when the setting is absent.
            val mediaPanelOpt = isCreateAvatar || ((SettingsStore.getInstance()
                .getInt(20001, 1)) == 1)
            FaceuPublishReportService.CameraReportManager.instance
                .reportEnterPublisher(mediaPanelOpt, enterFrom)
        }

        /**
         * Reads enter_from from the report_info JSON in the extras. A null bundle, a missing key
         * or an unparseable string falls back to publisher_tab, while valid JSON without
         * enter_from yields an empty string.
         */
        private fun readEnterFrom(bundle: Bundle?): String {
            val str: String? = bundle?.getString("report_info")
            var jsonObject: JSONObject;
            try {
                jsonObject = JSONObject(str)
            } catch (ex: Exception) {
                jsonObject = JSONObject("{\"enter_from\":\"publisher_tab\"}")
            }
            return jsonObject.optString("enter_from")
        }
    }

}
