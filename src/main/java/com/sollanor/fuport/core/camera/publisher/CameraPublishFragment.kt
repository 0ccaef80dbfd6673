/*
 * Adapts the multi-camera page for two publishing flows, chosen by the "action_module" argument
 * that restoreState copies into enterType: 2 for the IM publisher and 1 for avatar creation. Both
 * flows hide the effect, ratio, camera-type, H5 and gallery controls, and they switch the
 * shutter's click handling off on resume and on pause. In avatar mode, onPhotoSaved starts
 * AvatarSaveTask on a worker thread, and its AvatarPublishTask then runs on the main looper to
 * show the sticker in the editor and finish the page. On destroy, the fragment passes the grid
 * struct captured in restoreState back to GridCameraManager, writes pendingCount to setting 20001
 * in avatar mode and applies sessionType as the orientation.
 */
package com.sollanor.fuport.core.camera.publisher

import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.sollanor.fuport.business.animation.ShutterManager
import com.sollanor.fuport.common.appstate.FuCore
import com.sollanor.fuport.common.bitmap.BitmapUtil
import com.sollanor.fuport.common.bitmap.GlobalConfig
import com.sollanor.fuport.common.storage.SettingsStore
import com.sollanor.fuport.contants.SavePaths
import com.sollanor.fuport.core.camera.CameraAction
import com.sollanor.fuport.core.camera.MultiCameraFragment
import com.sollanor.fuport.core.deeplink.StickerShareHelper
import com.sollanor.fuport.decorate.data.DecorateParams
import com.sollanor.fuport.editor.EditorListener
import com.sollanor.fuport.facade.R
import com.sollanor.fuport.gallery.MediaData
import com.sollanor.fuport.uimodule.activity.UiFragment
import com.sollanor.fuport.uimodule.view.EffectsButton
import com.lemon.faceu.plugin.camera.decorate.DecorateManager
import com.lemon.faceu.plugin.camera.grid.GridCameraManager
import com.lemon.faceu.plugin.camera.grid.GridLayout
import com.lm.components.log.Logger
import com.lm.components.thread.ThreadUtils
import com.lemon.ltcommon.extension.roundToInt
import com.android.maya_faceu_android.record.view.ViewProvider
import my.maya.android.sdk.service_seek.ServiceLocator
import org.json.JSONObject
import java.io.File
import java.util.UUID

class CameraPublishFragment : MultiCameraFragment() {

    companion object

    /** Camera setting 20001 as it was before this page opened; written back on destroy. */
    var pendingCount = 1

    private var gridCamera: GridLayout? = null
    private var backButton: EffectsButton? = null
    private var backGroup: ViewGroup? = null
    private var imTipsView: RelativeLayout? = null
    private var publishSendContainer: RelativeLayout? = null
    private var imTipsGroup: ViewGroup? = null
    /** Which publisher opened the camera: "im_publisher" or "create_avatar". */
    private var publisherType: String? = null
    /** The IM conversation a picture is sent to (the "send_im_name" argument). */
    private var mConversationId: String? = null

    /**
     * Starts at 2, but restoreState replaces it with the "action_module" argument. A missing or
     * non-Int argument gives null, and null matches neither flow: buildModeJson adds no
     * "enter_from", and AvatarSaveTask still saves the file but stops before publishing.
     */
    var enterType: Int? = 2
    /**
     * Holds the ratioMode that the base class loaded, captured just before loadGridSettings forces
     * it to 1.
     */
    private var previousMode: Int? = 0
    /**
     * Force-unwrapped in onDestroy, so it must be non-null by the time the fragment is destroyed.
     */
    var sessionType: Int? = 0

    /**
     * Back presses are routed to the host activity, so closing this page follows the activity's
     * normal back handling.
     */
    class BackClickListener(private var owner: CameraPublishFragment) : EffectsButton.EffectButtonClickListener {
        override fun onClick2() {
            owner.activity?.onBackPressed()
        }
    }

    /**
     * Runs on the "load_picture_thread" worker. It saves the captured bitmap, then hands the
     * publish step to the main-looper handler. That step happens only when enterType is 1 and
     * editor is set. Otherwise the file stays on disk and nothing else follows.
     */
    class AvatarSaveTask(var owner: CameraPublishFragment, var handler: Handler) : Runnable {
        override fun run() {
            val bitmap = DecorateManager.getInstance().takePictureBitmap
            // The random UUID gives each capture its own file name in secondaryCache, so repeated
            // shots never overwrite each other.
            val filename = "/avatar_" + UUID.randomUUID() + ".png"
            val path = SavePaths.secondaryCache + filename
            if (BitmapUtil.saveBitmapJpeg(bitmap, File(path))) {
                Logger.debug("CameraPublishFragment", "save success")
                // enterType is read at save time, after the worker has run, not at capture time. A
                // null value ends the task with the file saved and nothing published.
                val localEnterType = owner.enterType ?: return
                if (localEnterType == 1) {
                    if (owner.editor == null) {
                        return
                    }
                    // The editor is checked here on the worker thread, but the publish step reads
                    // it again with ?., so a null editor at that later point only skips the
                    // sticker. postAtFrontOfQueue runs the step ahead of other pending main-thread
                    // messages.
                    handler.postAtFrontOfQueue(AvatarPublishTask(path, this))
                }
            }

        }

        /**
         * Runs on the main looper. It wraps the saved path in DecorateParams with 0, attaches a
         * sticker message built from the owner's mEffectId, then finishes the page.
         */
        class AvatarPublishTask(var path: String, var saveTask: AvatarSaveTask) : Runnable {
            override fun run() {
                Logger.debugFormat("CameraPublishFragment", "path = %s", path)
                saveTask.owner.editor?.showStickerWithMessage(DecorateParams(path, 0),
                        StickerShareHelper.buildStickerMsg(saveTask.owner.mEffectId))
                saveTask.owner.finish()
            }

        }

    }

    override fun isSwitchEnabled(): Boolean {
        return false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // imageMode is switched off for the lifetime of this view and switched back on in
        // onDestroyView, so the two calls must stay paired.
        shareEffectLocked = true
        ShutterManager.imageMode = false
        return super.onCreateView(inflater, container, savedInstanceState)
    }


    override fun onDestroyView() {
        ShutterManager.imageMode = true
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        setFragmentVisible()
        disableShutterClick()
    }

    private fun disableShutterClick() {
        shutterButton?.setUpClickAble(false)
    }

    override fun onPause() {
        super.onPause()
        setFragmentInvisible()
        disableShutterClick()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Passes back the grid struct that restoreState took from GridCameraManager when the page
        // opened.
        GridCameraManager.getInstance().initStruct(gridCamera)
        val localEnterType = enterType
        // The setting write happens only in avatar mode. In IM mode, setting 20001 is left
        // untouched.
        if (localEnterType != null && localEnterType == 1) {
            SettingsStore.getInstance().setInt(20001, pendingCount)
            SettingsStore.getInstance().getInt(20002, -1)
        }
        GlobalConfig.setOrientation(sessionType!!)
    }


    override fun isAutoRecordEnabled(): Boolean {
        return false
    }

    override fun onFragmentInvisible(uiFragment: UiFragment?, i: Boolean) {
        super.onFragmentInvisible(uiFragment, i)
        backGroup?.visibility = View.GONE
        backButton?.visibility = View.GONE
        imTipsGroup?.visibility = View.GONE
    }

    override fun onFragmentVisible() {
        super.onFragmentVisible()
        backGroup?.visibility = View.VISIBLE
        backButton?.visibility = View.VISIBLE
        imTipsGroup?.visibility = View.VISIBLE
        // Each time the page becomes visible, the shutter is reset with mode 2, alongside the back
        // group and the IM tips group.
        shutterButton?.reset(2)
    }

    /**
     * Left empty, so this page does not look up the common service that the base class would
     * otherwise seek.
     */
    override fun seekCommonService() {
    }

    override fun restoreState(bundle: Bundle?) {
        gridCamera = GridCameraManager.getInstance().getGridStruct()
        // enterType is assigned before super.restoreState runs. The layout changes below then
        // override what the base class set up.
        enterType = arguments?.get("action_module") as? Int
        super.restoreState(bundle)
        // After the base restore, the page forces ratio 0 and picture capture; the IM branch below
        // changes the action back to NORMAL.
        cameraRatio = 0
        effectsButton?.visibility = View.GONE
        ratioButton?.visibility = View.GONE
        mCameraTypeView?.visibility = View.GONE
        cameraAction = CameraAction.PICTURE
        galleryButton?.vgOpenGalleryPreview?.visibility = View.GONE
        galleryButton?.mBtnOpenGallery?.visibility = View.GONE
        backGroup = mRootView.findViewById(R.id.fl_back_group)
        backButton = mRootView.findViewById(R.id.btn_back)
        backGroup?.visibility = View.VISIBLE
        backButton?.visibility = View.VISIBLE
        backButton?.setBackgroundResource(R.drawable.editor_ic_return_w)
        backButton?.setOnClickEffectButtonListener(BackClickListener(this))
        publishSendContainer = mRootView.findViewById(R.id.publish_send_container)
        publishSendContainer?.visibility = View.GONE
        // The back button and the switch-camera button get the same width and matching 30 side
        // margins, so the two buttons mirror each other.
        val width = 32.roundToInt()
        val layoutParams: RelativeLayout.LayoutParams? = backButton?.layoutParams as RelativeLayout.LayoutParams
        layoutParams?.width = width
        layoutParams?.leftMargin = 30.roundToInt()
        backButton?.layoutParams = layoutParams
        val layoutParams1 = switchCameraButton?.layoutParams as RelativeLayout.LayoutParams
        layoutParams1.width = width
        layoutParams1.rightMargin = 30.roundToInt()
        switchCameraButton?.layoutParams = layoutParams1
        val localEnterType = enterType
        if (localEnterType == 2) {
            publisherType = "im_publisher"
            imTipsView = mRootView.findViewById(R.id.tv_im_tips)
            imTipsGroup = mRootView.findViewById(R.id.tv_im_tips_group)
            imTipsGroup?.visibility = View.VISIBLE
            imTipsView?.visibility = View.VISIBLE
            mConversationId = arguments?.get("send_im_name") as? String
            cameraAction = CameraAction.NORMAL
            val localConversationId = mConversationId
            // The tips view is added only for a non-empty conversation id while a context is
            // attached. Nothing is added if no ViewProvider service is found.
            if (localConversationId != null && localConversationId.isNotEmpty() && context != null) {
                var view: View? = null
                val viewProvider = ServiceLocator.getServiceUncached(ViewProvider::class.java)
                if (viewProvider != null) {
                    view = viewProvider.getView()
                }
                if (activity != null) {
                    val viewImpl = ServiceLocator.getServiceUncached(ViewProvider::class.java)
                    if (viewImpl != null) {
                        val activity = activity!!
                    }
                }
                if (view != null) {
                    imTipsView?.addView(view)
                }
            }
        } else if (localEnterType == 1) {
            // The avatar flow sets only publisherType here. Its different behaviour comes from
            // enterType checks in onPhotoSaved, openDecorateFragment, buildModeJson and onDestroy.
            publisherType = "create_avatar"
        }
        // Both panel buttons are switched to static icons for this page.
        effectBtnView.setDynamicIcon(false)
        filterBtnView.setDynamicIcon(false)
    }

    override fun loadGridSettings() {
        super.loadGridSettings()
        previousMode = ratioMode
        // ratioMode is pinned to 1 whatever grid setting was loaded.
        ratioMode = 1
    }

    override fun setupGalleryButton() {
        h5EntranceLayout?.visibility = View.GONE
        galleryButton?.vgOpenGalleryPreview?.setOnClickListener { openGallery(1) }
        // The album icon depends on cameraRatio: 2 selects the _b drawable and any other value
        // selects _w. This page keeps forcing cameraRatio to 0, so it normally gets _w.
        galleryButton?.mBtnOpenGallery?.setBackgroundResource(if (cameraRatio == 2) R.drawable.camera_ic_album_b else R.drawable.camera_ic_album_w)
        galleryButton?.mBtnOpenGallery?.setOnClickEffectButtonListener(object : EffectsButton.EffectButtonClickListener {
            override fun onClick2() {
                openGallery(1)
            }
        })
    }

    override fun dismissPermissionGuide() {
        super.dismissPermissionGuide()
        // The effect and ratio buttons are hidden again after the base class dismisses the
        // permission guide, and the same is done after setUiVisible.
        effectsButton.visibility = View.GONE
        ratioButton.visibility = View.GONE
    }

    override fun setUiVisible(visible: Boolean) {
        super.setUiVisible(visible)
        ratioButton.visibility = View.GONE
        effectsButton.visibility = View.GONE
    }

    override fun onCameraModeChanged(mode: Int, immediate: Boolean) {
        super.onCameraModeChanged(mode, immediate)
        // Every camera mode change resets cameraRatio to 0, which keeps the ratio fixed on this
        // page.
        cameraRatio = 0
    }

    /** The host's record pages have no H5 entrance. */
    override fun updateH5EntranceVisibility(): Boolean = false

    override fun updateCameraTypeVisibility() {
        super.updateCameraTypeVisibility()
        mCameraTypeView?.visibility = View.GONE
        h5EntranceLayout?.visibility = View.GONE
    }

    override fun onEnterPage() {
        FuCore.getCore().setVisibleFlag(true)
        super.onEnterPage()
        // A positive delay time opens the effect panel on entry, and zero or a negative value
        // hides it. The timestamp is read but not used in this method.
        val delayTime = GlobalConfig.getDelayTime()
        val timeStamp = GlobalConfig.getTimestamp()
        if (delayTime > 0L) {
            effectPanelHolder.displayPanel(false)
        } else {
            effectPanelHolder.hidePanel(false)
        }
    }

    override fun initCameraState() {
        super.initCameraState()
    }

    override fun setEffectsVisible(visible: Boolean) {
        super.setEffectsVisible(visible)
        galleryButton?.mBtnOpenGallery?.visibility = View.GONE
        galleryButton?.visibility = View.GONE
    }

    override fun onRecentMediaChanged(media: MediaData?) {
        super.onRecentMediaChanged(media)
        galleryButton?.mBtnOpenGallery?.visibility = View.GONE
    }

    override fun buildCameraBundle(): Bundle {
        val bundle = super.buildCameraBundle()
        bundle.putBoolean("is_publish_enter_type", true)
        return bundle
    }

    override fun openDecorateFragment(direction: Int) {
        // In avatar mode the decorate page never opens; the picture goes through AvatarSaveTask
        // instead.
        if (enterType != 1) {
            super.openDecorateFragment(direction)
        }
    }

    override fun fillSendBundle(bundle: Bundle?): Bundle {
        val decorateBundle = super.fillSendBundle(bundle)
        // Both the camera bundle and the send bundle carry "is_publish_enter_type", so later pages
        // can tell they came from this flow.
        decorateBundle.putBoolean("is_publish_enter_type", true)
        return decorateBundle
    }

    override fun onPhotoSaved(bitmap: Bitmap?, width: Int, height: Int, str: String?, rate: Float) {
        // The shutter is hidden before the base class handles the photo and stays hidden while the
        // avatar save runs.
        shutterButton.visibility = View.INVISIBLE
        super.onPhotoSaved(bitmap, width, height, str, rate)
        // This check runs for every enterType except 2, including null, so a missing argument
        // still starts the save task.
        if (enterType != 2) {
            // startLoad is called before the worker is posted, and the worker then reads
            // takePictureBitmap from DecorateManager.
            DecorateManager.getInstance().startLoad()
            val handler = Handler(Looper.getMainLooper())
            ThreadUtils.post(AvatarSaveTask(this, handler), "load_picture_thread")
        }
    }

    override fun buildModeJson(action: Int): JSONObject {
        val collectBaseReportdata = super.buildModeJson(action)
        // The mode JSON gets "enter_from" = "publisher" when enterType is 2 and "create_avatar"
        // when it is 1; any other value leaves the key out.
        if (enterType != 2) {
            if (enterType == 1) {
                collectBaseReportdata.put("enter_from", "create_avatar")
            }
        } else {
            collectBaseReportdata.put("enter_from", "publisher")
        }
        return collectBaseReportdata
    }

    /**
     * Left empty, so the listener passed in is never attached on this page.
     */
    override fun bindLayoutListener(listener: View.OnLayoutChangeListener) {
    }

    /**
     * The shutter and the preview are both reported as disabled, as auto-record and camera
     * switching are above.
     */
    override fun isShutterEnabled(): Boolean {
        return false
    }

    override fun isPreviewEnabled(): Boolean {
        return false
    }
}
