/*
 * Hosts the decorate (edit) screen for a gallery item being published, choosing a video, GIF or
 * picture fragment from the intent's action_module extra. initContent reads the extras, builds a
 * Bundle for the chosen fragment, gives it the shared DecorateHelper and places it in the page
 * container. Video and picture arguments also pass through putCommonArguments, which adds the
 * publish-scene keys and the conversation id. Immersive mode drives window setup in onCreate,
 * focus handling and fitsSystemWindows, and finish always closes with a stay/slide-down animation
 * pair.
 */
package com.sollanor.fuport.core.camera.publisher

import android.os.Bundle
import android.text.TextUtils
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.sollanor.fuport.business.decorate.BaseDecorateFragment
import com.sollanor.fuport.business.decorate.DecorateVideoFragment
import com.sollanor.fuport.business.decorate.FragmentDecoratePicture
import com.sollanor.fuport.business.decorate.gif.GifDecorateFragment
import com.sollanor.fuport.common.bitmap.BitmapUtil
import com.sollanor.fuport.common.appstate.DeviceCapability
import com.sollanor.fuport.common.media.MediaUtils
import com.sollanor.fuport.decorate.publish.DecorateHelper
import com.sollanor.fuport.facade.R
import com.sollanor.fuport.filter.report.FilterIdStore
import com.sollanor.fuport.uimodule.activity.BaseGalleryActivity
import com.sollanor.fuport.uimodule.activity.DecorateFragment
import com.lm.components.utils.DirUtils
import com.lm.components.utils.DeviceUtils
import java.util.UUID

class PublishGalleryDecorateActivity : BaseGalleryActivity() {

    /**
     * Reused from the fragment manager when one already sits in the page container, otherwise
     * built fresh in initContent.
     */
    private var decorateFragment: DecorateFragment? = null
    private var mediaPath: String? = null
    /**
     * 1 picks the video fragment and 2 the GIF fragment; any other value, including 0 for a
     * missing key or null for missing extras, picks the picture fragment.
     */
    private var actionModule: Int? = 0

    /**
     * Lives in the companion, so all instances of this activity share one helper; onDestroy clears
     * it, after which startPublish and setDecorateHelper see null.
     */
    companion object {
        private var decorateHelper: DecorateHelper? = null;
    }

    /**
     * Reaches only the video and picture fragments, through putCommonArguments; the GIF branch
     * never writes it.
     */
    private var conversationId: String? = ""

    //默认开启沉浸式
    private val immersiveEnabled: Boolean = true;

    override val contentLayout: Int
        get() = R.layout.activity_publish_gallery_layout

    override fun initContent(container: FrameLayout, savedInstanceState: Bundle?) {
        val extras = intent.extras
        // Bundle.getInt returns 0 for an absent key, so a missing action_module falls through to
        // the picture branch.
        actionModule = extras?.getInt("action_module")
        mediaPath = extras?.getString("publish_gallery_decorate_path")
        conversationId = extras?.getString("publish_conversationId")
        // After recreation the fragment manager has already restored the fragment into this
        // container, so a second fragment is only built when none is found.
        decorateFragment = supportFragmentManager.findFragmentById(R.id.rl_publish_gallery_page) as? DecorateFragment
        if (decorateFragment == null) {
            when (actionModule) {
                1 -> {
                    val decorateVideoFragment: BaseDecorateFragment
                    val args = Bundle()
                    args.putString("video_path", mediaPath)
                    val videoInfo = IntArray(3)
                    // getVideoInfo fills the array as width, height, rotation, in that index
                    // order.
                    MediaUtils.getVideoInfo(mediaPath, videoInfo)
                    var videoWidth = videoInfo[0]
                    var videoHeight = videoInfo[1]
                    // 视频角度为90或270时，需交换宽高
                    val rotation = videoInfo[2]
                    // Width and height from getVideoInfo are in stored orientation; a 1920x1080
                    // clip rotated 90 degrees shows as 1080x1920, ratio 0.5625.
                    if (rotation == 90 || rotation == 270) {
                        val temp = videoWidth
                        videoWidth = videoHeight
                        videoHeight = temp
                    }
                    val contentRatio = videoWidth.toFloat() / videoHeight
                    // Exact float comparison: 1080x1440 gives 0.75 and type 1, 1080x1080 gives 1.0
                    // and type 2, anything else such as 0.5625 gives 0.
                    val ratioType = when (contentRatio) {
                        3.0f / 4.0f -> 1
                        1.0f -> 2
                        else -> 0
                    }
                    args.putInt("camera_ratio", ratioType)
                    args.putFloat("content_ratio", contentRatio)
                    args.putBoolean("is_Gif", false)
                    args.putBoolean("control_volume", false)
                    args.putBoolean("control_finish_parent", true)
                    args.putBoolean("is_mix_audio", false)
                    args.putBoolean("is_watermark_already_add", true)
                    args.putInt("fragment_container_id", R.id.fl_fragment_content_container)
                    // Also writes control_finish_parent true and phoneDirection 0, matching or
                    // adding to the keys set above.
                    putCommonArguments(args)
                    decorateVideoFragment = DecorateVideoFragment()
                    decorateVideoFragment.arguments = args
                    decorateVideoFragment.setDecorateHelper(decorateHelper)
                    decorateVideoFragment.setEnableWatermark(true)
                    decorateVideoFragment.setFromScene(2)
                    args.putInt("phoneOrigDegress", 0)
                    decorateFragment = decorateVideoFragment as DecorateFragment
                }
                // The GIF branch sets its own effect and face keys instead of calling
                // putCommonArguments, so its face_mode_level is "" rather than "0.0" and its
                // phoneDirection is 1.
                2 -> {
                    val decorateGifFragment: GifDecorateFragment
                    val args = Bundle()
                    args.putString("video_path", mediaPath)
                    args.putString("effect_name", "")
                    args.putLong("effect_id", -1)
                    args.putInt("phoneDirection", 1)
                    args.putInt("phoneOrigDegress", 0)
                    args.putBoolean("is_Gif", true)
                    args.putString("face_mode_name", "")
                    args.putString("face_mode_level", "")
                    args.putBoolean("control_volume", false)
                    args.putInt("camera_ratio", 2)
                    decorateGifFragment = GifDecorateFragment()
                    decorateGifFragment.arguments = args
                    decorateGifFragment.setDecorateHelper(decorateHelper)
                    decorateFragment = decorateGifFragment as DecorateFragment
                }
                else -> {
                    val args = Bundle()
                    args.putString("decorate_pic_path", mediaPath)
                    // When no id comes back, the filter_id key is left out of the Bundle entirely.
                    val filterId = FilterIdStore.getFilterResourceIdByType(5)
                    if (!TextUtils.isEmpty(filterId)) {
                        args.putLong("filter_id", filterId.toLong())
                    }
                    val options = BitmapUtil.decodeBounds(mediaPath)
                    // Unlike the video branch, width and height are not swapped for rotation here;
                    // the rotation travels separately as phoneOrigDegress.
                    val original_ratio = options.outWidth.toFloat() / options.outHeight
                    val ratioType = when (original_ratio) {
                        3.0f / 4.0f -> 1
                        1.0f -> 2
                        else -> 0
                    }
                    args.putInt("camera_ratio", ratioType)
                    args.putFloat("content_ratio", original_ratio)
                    args.putBoolean("is_flipped", false)
                    args.putBoolean("is_from_main_shot_page", true)
                    // A fresh random id is made each time a picture fragment is built, not on
                    // restore.
                    val uuid = UUID.randomUUID().toString()
                    args.putString("take_picture_uuid", uuid)
                    args.putBoolean("is_need_collect_facial_data", false)
                    putCommonArguments(args)
                    // With an empty path no rotation lookup happens and phoneOrigDegress is absent
                    // from the arguments.
                    if (!TextUtils.isEmpty(mediaPath)) {
                        val imageRotation = DirUtils.getImageRotation(mediaPath)
                        args.putInt("phoneOrigDegress", imageRotation)
                    }
                    val decoratePictureFragment = FragmentDecoratePicture()
                    decoratePictureFragment.arguments = args
                    decoratePictureFragment.setDecorateHelper(decorateHelper)
                    decoratePictureFragment.setEnableWatermark(true)
                    decoratePictureFragment.setFromScene(2)
                    decorateFragment = decoratePictureFragment as DecorateFragment
                }
            }
            if (decorateFragment == null) {
                finish()
            }
            val fragmentManager = supportFragmentManager
            val transaction = fragmentManager.beginTransaction()
            // Uses the same container id that initContent searches, so the restored fragment is
            // found on the next creation.
            transaction.replace(R.id.rl_publish_gallery_page, decorateFragment!! as Fragment)
            transaction.commit()
        }
    }

    /**
     * With immersiveEnabled fixed at true this returns true whatever the device switch reports.
     */
    private fun isImmersiveMode(): Boolean =
        DeviceCapability.isSwitchEnabled() || immersiveEnabled

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (isImmersiveMode()) {
            // Runs only in immersive mode, after the base class has handled the focus change.
            DeviceUtils.handleFocusChanged(this, hasFocus)
        }
    }

    override fun shouldFitSystemWindows(): Boolean {
        // The inverse of isImmersiveMode, so with the current constant it returns false.
        return !isImmersiveMode()
    }

    // 填入发布场景通用的参数
    private fun putCommonArguments(args: Bundle): Bundle {
        // Writes in place; callers ignore the returned Bundle and rely on these writes landing in
        // the one they passed.
        args.putInt("send_type", 0)
        args.putInt("send_exit", 0)
        args.putString("effect_name", "")
        args.putLong("effect_id", -1)
        args.putString("face_mode_name", "")
        args.putString("face_mode_level", "0.0")
        args.putBoolean("come_from_multi_camera", true)
        args.putBoolean("is_publish_enter_type", true)
        args.putInt("grid_id", 1)
        args.putInt("phoneDirection", 0)
        args.putBoolean("control_finish_parent", true)
        args.putString("publish_receive_conversationid", conversationId)
        args.putBoolean("is_flipped", false)
        return args
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The helper gets the activity (startPublish) in onCreate, before any fragment receives it in initContent, only
        // when a helper was set beforehand.
        decorateHelper?.startPublish(this)

        if (isImmersiveMode()) {
            // Window setup follows super.onCreate so it acts on the window the base activity has
            // already prepared.
            DeviceUtils.setupWindow(this, true)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing the shared helper here means a later instance gets none unless it is set again
        // before onCreate.
        decorateHelper = null
    }

    override fun finish() {
        super.finish()
        // Runs after super.finish, so every close of this screen, including the one in
        // initContent, uses the stay and slide-down animations.
        overridePendingTransition(com.sollanor.fuport.libdecorate.R.anim.anim_stay, com.sollanor.fuport.libdecorate.R.anim.anim_down_out)
    }

}
