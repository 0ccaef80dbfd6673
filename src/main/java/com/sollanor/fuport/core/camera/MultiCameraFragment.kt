/*
 * Extends CameraFilterBase with the main camera page's behaviour. restoreState wires the gallery
 * button and the H5 entrance and, on a fresh start, handles the link that launched the activity;
 * onDestroyView undoes the event subscription. Capture callbacks lead to decorate pages. A picture
 * goes through openDecorateFragment to FragmentDecoratePicture, and a video or GIF path goes
 * through setOutputPath to DecorateVideoFragment or GifDecorateFragment. Both routes build their
 * arguments from buildCameraBundle passed through fillSendBundle, and the open hooks let
 * subclasses change each step.
 */
package com.sollanor.fuport.core.camera

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.lemon.faceu.openglfilter.movie.RecoderEventPublisher
import com.sollanor.fuport.business.decorate.DecorateVideoFragment
import com.sollanor.fuport.business.decorate.FragmentDecoratePicture
import com.sollanor.fuport.business.decorate.gif.GifDecorateFragment
import com.sollanor.fuport.business.guidance.ForceLoginManager
import com.sollanor.fuport.business.guidance.LoginGuideDialog
import com.sollanor.fuport.business.mainpage.BaseMainPageActivity
import com.sollanor.fuport.business.mainpage.GalleryPickListener
import com.sollanor.fuport.business.web.h5.H5DataManager
import com.sollanor.fuport.core.deeplink.DeeplinkParser.DeepLinkPage
import com.sollanor.fuport.core.deeplink.DeeplinkRouter
import com.sollanor.fuport.core.deeplink.IntentDeeplink
import com.sollanor.fuport.editor.EditorListener
import com.sollanor.fuport.facade.R
import com.sollanor.fuport.gallery.GalleryConfig
import com.sollanor.fuport.gallery.GalleryLauncher
import com.sollanor.fuport.gallery.MediaData
import com.sollanor.fuport.uimodule.view.EffectsButton
import com.lm.components.utils.ScreenUtils
import com.lm.components.imagecache.ImageLoader
import com.lm.components.thread.event.EventBus
import com.lm.components.thread.event.EventListener
import java.util.UUID

/**
 * The camera screen: the main record page (MainActivity, FuMainActivity) and, through
 * CameraPublishFragment, the host app's record pages. A taken picture or recorded video opens the
 * matching decorate page as this fragment's child.
 */
open class MultiCameraFragment : CameraFilterBase() {

    /** Set by FuMainActivity once the fragment is on screen. */
    @JvmField
    var inScreen = false

    /** The host app's editor (CameraRecorder), or null on the main page. */
    var editor: EditorListener? = null

    /** Cleared by default; the publish page sets it while its view exists. */
    var shareEffectLocked = false

    /** The host page's camera-type bar (view_camera_type, on the home page); null on hosts without one. */
    protected val mCameraTypeView: View?
        get() = activity?.findViewById(R.id.view_camera_type)

    /**
     * updateCameraType runs first, so the visibility hook already sees the new type. handleIntent
     * switches modes through this method.
     */
    fun setCameraType(type: Int) {
        updateCameraType(type)
        updateCameraTypeVisibility()
    }

    /** The host page resumed: the camera opens with the fragment's visibility, then the page is entered. */
    fun onCameraResume() {
        setFragmentVisible()
        onEnterPage()
    }

    /** After a camera-type change; the main page leaves its type bar as the host shows it. */
    protected open fun updateCameraTypeVisibility() {
    }

    /** The page came on screen (onCameraResume). */
    protected open fun onEnterPage() {
    }

    /** Called once the views exist (restoreState); the main page's Album button opens the gallery on pictures, GIFs and videos. */
    protected open fun setupGalleryButton() {
        // When galleryButton or its inner button is missing, the safe calls leave no click
        // listener set.
        galleryButton?.mBtnOpenGallery?.setOnClickEffectButtonListener(object : EffectsButton.EffectButtonClickListener {
            override fun onClick2() {
                openGallery(13)
            }
        })
    }

    override fun restoreState(bundle: Bundle?) {
        super.restoreState(bundle)
        setupGalleryButton()
        // Paired with the removal in onDestroyView.
        EventBus.instance.addListener("H5EntranceDataOkEvent", h5DataListener)
        // Also called at once, because an entry may already be set before the listener was added.
        updateH5EntranceVisibility()
        // A fresh page acts on the link its activity was started with, once the whole view is set up.
        if (bundle == null) {
            // A restored fragment (bundle not null) skips this, so the launching link is not
            // handled again after recreation.
            mUiHandler.post { handleIntent(activity?.intent) }
        }
    }

    override fun onDestroyView() {
        // Removed before the base class handles view destruction, matching the addition in
        // restoreState.
        EventBus.instance.removeListener("H5EntranceDataOkEvent", h5DataListener)
        super.onDestroyView()
    }

    /** The settings' H5 entries changed (posted off the main thread): the entrance follows them. */
    private val h5DataListener = EventListener { mUiHandler.post { updateH5EntranceVisibility() } }

    /** The H5 entrance shows the current entry's icon while there is one; a tap opens the entry's link. */
    override fun updateH5EntranceVisibility(): Boolean {
        // Returns false without changing anything when the layout is missing or is not a
        // ViewGroup.
        val layout = h5EntranceLayout as? ViewGroup ?: return false
        val entry = H5DataManager.getCurrentEntry()
        layout.visibility = if (entry == null) View.GONE else View.VISIBLE
        if (entry == null) {
            return false
        }
        // Reuses the first child when it is an ImageView; otherwise it adds a new one sized -1 by
        // -1, which is MATCH_PARENT.
        val icon = layout.getChildAt(0) as? ImageView ?: ImageView(requireContext()).also { layout.addView(it, -1, -1) }
        // The bundled icon shows until the remote image loads, and stays if loading fails.
        icon.setImageResource(R.drawable.home_edition_second_h5)
        // The icon is loaded from entry.url, while a tap opens entry.key.
        ImageLoader.loadImage(context, entry.url, object : ImageLoader.LoadCallback {
            override fun onBitmapLoaded(uri: String, bitmap: Bitmap) = icon.setImageBitmap(bitmap)
            override fun onLoadFailed() {}
        })
        // Set again on every call, so a tap follows the entry that was current at the last update.
        layout.setOnClickListener {
            H5DataManager.reportEvent("click_h5_option", "deeplink")
            DeeplinkRouter.launchDeeplink(activity, entry.key)
        }
        // Reported on every call that finds an entry, which includes each H5EntranceDataOkEvent
        // and each restoreState.
        H5DataManager.reportEvent("show_h5_option", "")
        return true
    }

    /**
     * A main-page link (uri_cmd_full, as IntentDeeplink reads it): the effect panel opens as the Effects
     * button opens it, or the filter panel, or the camera switches to the link's mode (longvideo, gif,
     * else pictures).
     */
    override fun handleIntent(intent: Intent?) {
        val link = IntentDeeplink(false, intent, activity)
        // Link pages other than effect, filter and camera are ignored.
        when (link.page) {
            DeepLinkPage.EFFECT.page -> {
                attachEffectPanel()
                effectPanelHolder.displayPanel(true)
            }
            DeepLinkPage.FILTER.page -> showFilterPanel(true)
            DeepLinkPage.CAMERA.page -> {
                // A link without a mode, or with any value other than the two checked here, ends
                // in type 0 with GIF mode off.
                val mode = Uri.parse(link.uriString).getQueryParameter("mode")
                isLongVideoMode = mode == "longvideo"
                // Examples: mode=longvideo sets long-video mode and type 3, and mode=gif sets type
                // 1 and turns GIF mode on. Every other mode clears isLongVideoMode.
                setCameraType(if (isLongVideoMode) 3 else if (mode == "gif") 1 else 0)
                setGifMode(mode == "gif")
            }
        }
    }

    /** Shows or hides the effect panel (CameraFragmentBase.showEffectPanel). */
    protected open fun setEffectsVisible(visible: Boolean) {
        showEffectPanel(visible)
    }

    /** The newest gallery item changed; the gallery button has no preview to refresh here. */
    protected open fun onRecentMediaChanged(media: MediaData?) {
    }

    /** Hooks a page turns off: switching the camera type, the shutter, the common-service lookup, the camera state set-up. */
    protected open fun isSwitchEnabled(): Boolean = true

    protected open fun isShutterEnabled(): Boolean = true

    protected open fun seekCommonService() {
    }

    /** Opens the gallery on the given media types, the way StoragePermissionCallback launches it: a pick opens the album decorate page. */
    protected open fun openGallery(type: Int) {
        // Without an activity, nothing opens.
        val context = activity ?: return
        // The pick listener gets the activity only when it is a BaseMainPageActivity, and null
        // otherwise.
        val config = GalleryConfig.Builder().setCallback(GalleryPickListener(context as? BaseMainPageActivity)).mediaTypes(type).config
        config.statusBarHeight = ScreenUtils.getStatusBarHeight(context)
        GalleryLauncher.launch(context, config)
    }

    protected open fun initCameraState() {
    }

    /**
     * Only marks the fragment invisible; onCameraResume reverses it.
     */
    fun onCameraPause() {
        setFragmentInvisible()
    }

    /** Remote settings turned force login on: the login guide shows once at a time. */
    override fun onForceLoginChanged(force: Boolean) {
        val host = activity
        // Nothing happens when force login was turned off, when the fragment has no activity, or
        // while a guide is already showing.
        if (!force || host == null || guidanceManager.showing) {
            return
        }
        val dialog = LoginGuideDialog(host)
        // The dialog and the showing flag are stored before show(), so a second call during
        // display returns early.
        dialog.setOnDismissListener(ForceLoginManager.GuideDismissListener(guidanceManager))
        guidanceManager.dialog = dialog
        guidanceManager.showing = true
        dialog.show()
    }

    override fun onGuideDismissed(force: Boolean) {
        // Clears the stored dialog reference; the force argument is not used.
        guidanceManager.dialog = null
    }

    /** A snapshot was saved or failed: the shutter takes the next one. */
    override fun onResult(success: Boolean) {
        // Re-enables the shutter for a success and a failure alike.
        shutterButton.isEnabled = true
    }

    /**
     * GIF mode records as the GIF type. Every other mode, long video included, reports the
     * main-page video type.
     */
    override fun getRecordType(): RecoderEventPublisher.RecordType =
        if (isGifMode()) RecoderEventPublisher.RecordType.GIF else RecoderEventPublisher.RecordType.VIDEO_MAIN_PAGE

    override fun showPicturePreview(direction: Int, orientation: Int, filterName: String?, filterValue: Float) {
        // Only the direction reaches the decorate page; orientation and the filter values are
        // dropped on this path.
        openDecorateFragment(direction)
    }

    override fun onPictureCaptured(bitmap: Bitmap?, direction: Int, orientation: Int, filterName: String?, filterValue: Float) {
        // A null bitmap passes 0 for both sizes. The default onPhotoSaved ignores its arguments,
        // so on this path the page opens with phoneDirection 0.
        onPhotoSaved(bitmap, bitmap?.width ?: 0, bitmap?.height ?: 0, filterName, filterValue)
    }

    override fun setOutputPath(path: String?, direction: Int, orientation: Int, filterName: String?, filterValue: Float) {
        // A null or empty path opens no page.
        if (path.isNullOrEmpty()) {
            return
        }
        // The camera state goes in first, and the video keys are added on top of it.
        val args = fillSendBundle(buildCameraBundle())
        args.putString("video_path", path)
        args.putBoolean("is_Gif", isGifMode())
        args.putBoolean("is_mix_audio", isMixAudio)
        args.putInt("phoneDirection", direction)
        args.putInt("phoneOrigDegress", orientation)
        args.putString("filter_name", filterName)
        args.putFloat("filter_value", filterValue)
        // Only the video page receives fromScene; both pages receive the same arguments.
        val page = if (isGifMode()) GifDecorateFragment() else DecorateVideoFragment().apply { setFromScene(fromScene) }
        page.arguments = args
        startFragment(page)
    }

    /** Nothing in this build calls it; the view is set up in onViewReady. */
    override fun onInitView(bundle: Bundle?) {
    }

    /** The picture taken last waits in DecorateManager; an empty path makes the page read it. */
    protected open fun onPhotoSaved(bitmap: Bitmap?, width: Int, height: Int, str: String?, rate: Float) {
        openDecorateFragment()
    }

    /**
     * Called without a direction, as onPhotoSaved does, it sends 0.
     */
    protected open fun openDecorateFragment(direction: Int = 0) {
        val args = fillSendBundle(buildCameraBundle())
        args.putInt("phoneDirection", direction)
        args.putString("decorate_pic_path", "")
        args.putBoolean("is_from_main_shot_page", true)
        // A new id for each opening, so every decorate page gets its own picture id.
        args.putString("take_picture_uuid", UUID.randomUUID().toString())
        val page = FragmentDecoratePicture()
        page.arguments = args
        page.setFromScene(fromScene)
        startFragment(page)
    }

    /** The camera state that every decorate page reads. */
    protected open fun buildCameraBundle(): Bundle {
        val bundle = Bundle()
        bundle.putInt("camera_ratio", cameraRatio)
        // A null mEffectId is sent as -1.
        bundle.putLong("effect_id", mEffectId ?: -1L)
        // True exactly when the front camera is in use.
        bundle.putBoolean("is_flipped", isFrontCamera())
        return bundle
    }

    /**
     * Returns the given bundle unchanged, or a new empty one for null; an override can add keys
     * here.
     */
    protected open fun fillSendBundle(bundle: Bundle?): Bundle = bundle ?: Bundle()

    companion object {
        // @JvmStatic lets Java call it as MultiCameraFragment.preloadLayout; it only delegates to
        // CameraFragmentBase.
        @JvmStatic
        fun preloadLayout(context: Context) {
            CameraFragmentBase.preloadLayout(context)
        }
    }
}
