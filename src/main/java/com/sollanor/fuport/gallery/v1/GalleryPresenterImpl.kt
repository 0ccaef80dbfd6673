/*
 * Builds a gallery screen on one FrameLayout that five page objects share, each given the shared
 * GalleryModel and the router function, and keeps them in a map keyed by their runtime class.
 * load() reads media folders, picks a starting folder and routes to the first page. router() then
 * moves between pages by unregistering the old one and registering the new one, with the switching
 * flag blocking overlapping moves until both callbacks have run. Back key presses and activation
 * go to whichever page state.previewListener holds, and the other private methods are handed to
 * pages as callbacks for selecting, filtering and deleting media.
 */
package com.sollanor.fuport.gallery.v1

import android.app.Activity
import android.content.Intent
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.sollanor.fuport.gallery.GalleryConfig
import com.sollanor.fuport.gallery.GalleryModel
import com.sollanor.fuport.gallery.GalleryPresenter
import com.sollanor.fuport.gallery.MediaData
import com.sollanor.fuport.gallery.MediaLoader
import com.sollanor.fuport.gallery.GalleryExecutors.MediaScanListener
import com.sollanor.fuport.gallery.Reloadable

import java.io.File

import kotlin.reflect.KClass

class GalleryPresenterImpl(
    keepOpen: Boolean,
    private val activity: Activity,
    private val options: GalleryConfig
) : GalleryPresenter {

    private val keepOpen = false
    val container = FrameLayout(activity)
    val topBar: ViewGroup = container
    private val gridPage: GridPage
    private val cropPage: PreviewPageType
    private val multiSelectPage: PreviewController
    private val previewPage: ItemPageType
    private val singleSelectPage: CropPage
    /**
     * Keyed by each page's runtime class so router can look a page up from a KClass; a second page
     * of the same class would replace the first.
     */
    private val pages = mutableMapOf<KClass<out Reloadable>, Reloadable>()
    private val state = GalleryModel()

    init {

        gridPage = GridPage(container, state, ::router)
        cropPage = PreviewPageType(
            container, state, ::router,
            ::singleSelect,
            ::multiSelect,
            ::needCrop,
            options.showPreview,
            options.spanCount,
            ::deleteFile
        )
        multiSelectPage = PreviewController(container, state, ::router, ::multiSelect, ::deleteFile)
        previewPage = ItemPageType(container, state, ::router)
        singleSelectPage = CropPage(
            container, state, ::router,
            ::singleSelect
        )

        // Follows whether options.filter is set, the same filter that multiSelect dereferences
        // with !!.
        cropPage.canSelect = options.filter != null

        pages[gridPage::class] = gridPage
        pages[cropPage::class] = cropPage
        pages[multiSelectPage::class] = multiSelectPage
        pages[previewPage::class] = previewPage
        pages[singleSelectPage::class] = singleSelectPage
    }

    override val rootView get() = container

    override fun load() {
        MediaLoader.loadImagesPaged(activity, options.mediaType) { _, folderData ->
            state.folderData = folderData
            // 计算 folderIndex
            state.folderIndex = if (options.maxSelected == 1) {
                // With maxSelected 1, index 1 is chosen only if a second folder exists and is
                // non-empty: folders [10 items, 3 items] give 1, a single folder gives 0.
                val folder = if (state.getFolderItems().size > 1) state.getFolderItems()[1] else mutableListOf()
                if (folder.isEmpty()) 0 else 1
            } else {
                0
            }
            // maxSelected -1 resets the index to 0 and opens GridPage; every other value opens
            // PreviewPageType.
            if (options.maxSelected == -1) {
                state.folderIndex = 0
                router(GridPage::class)
            } else {
                router(PreviewPageType::class)
            }
        }
    }

    private var switching = false

    override fun handleKeyDown(keyCode: Int): Boolean {
        if (keyCode != android.view.KeyEvent.KEYCODE_BACK) return false
        // While a transition is running, back is consumed so no second route starts.
        if (switching) return true
        // In select mode on cropPage, back only leaves select mode instead of navigating.
        if (state.previewListener == cropPage && cropPage.selectMode) {
            cropPage.switchMode(false)
            return true
        }
        // Each page maps to the page back returns to; any other page returns false so the host
        // handles back itself.
        when (state.previewListener) {
            multiSelectPage -> router(PreviewPageType::class)
            previewPage -> router(PreviewController::class)
            singleSelectPage -> router(PreviewPageType::class)
            else -> return false
        }
        return true
    }

    override fun setActive(active: Boolean) {
        // Does nothing until a first route has set a current page.
        if (state.previewListener == null) return
        // With hideCamera, activation reloads folders instead of forwarding; exceptions thrown
        // while starting the load are ignored.
        if (active && options.hideCamera) {
            try {
                // Refresh from system
                MediaLoader.loadImagesPaged(activity, options.mediaType) { _, folderData ->
                    state.folderData = folderData
                    // Validate indices
                    state.folderIndex = minOf(state.folderIndex, state.getFolderNames().size - 1)
                    state.itemIndex = minOf(state.itemIndex, state.getCurrentItems().size - 1)
                    state.previewListener?.reload()
                }
            } catch (e: Exception) { }
        } else {
            // Otherwise the active flag goes to the current page.
            state.previewListener!!.setActive(active)
        }
    }

    private fun router(
        page: KClass<out Reloadable>?,
        animate: Boolean = false,
    ) {

        if (switching) return
        switching = true

        var switchedOut = true
        var switchedIn = true

        val resetPages = { _: KClass<out Reloadable>? ->
            for (entry in pages) {
                entry.value
            }
        }

        var previousPage: Reloadable? = null
        // A null or unknown class gives null, which is taken as leaving the gallery.
        var nextPage = pages[page]

        // previewListener is switched before the callbacks run, so handleKeyDown sees the new page
        // at once.
        previousPage = state.previewListener
        state.previewListener = nextPage

        if (state.previewListener != null) {

            var previousClass: KClass<out Reloadable>? = null
            if (previousPage != null) {
                // The callback marks the switch-out as done and clears switching only if the
                // switch-in has already finished.
                previousPage.unregister(page) { switchedOut = false; switching = switchedIn }
                previousClass = previousPage::class
            } else {
                switchedOut = false
            }

            // On the first route previousClass is null and switchedOut is already false, so this
            // callback alone clears switching.
            state.previewListener!!.register(previousClass) { switchedIn = false; switching = switchedOut; resetPages(page) }
        } else {
            // Routing to no page ends the gallery: the activity is finished unless keepOpen is
            // set, switching is released and onCancel is reported.
            if (!keepOpen) {
                activity.finish()
            }

            resetPages(null)
            switchedIn = false
            switching = switchedOut
            onCancel()
        }
    }
    private fun onCancel() {
        options.callback?.onCancel()
    }

    private fun needCrop(): Boolean = options.hasCallback

    private fun singleSelect(mediaData: MediaData, view: View, callback: (Boolean) -> Unit) {

        options.callback?.confirmDelete(activity, mediaData, callback)

    }

    private fun multiSelect(index: Int, items: List<MediaData>, callback: (Boolean) -> Unit) {
        options.filter!!.requestPermissions(activity, index, items, callback)
    }



    /**
     * Removes image and video MediaStore rows whose _data path starts with path (LIKE with a
     * trailing %), so a folder path also matches entries under it; returns true if either table
     * lost a row.
     */
    private fun deleteFile(path: String): Boolean {
        var imageDeleted = activity.contentResolver.delete(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            "_data like ?",
            arrayOf("$path%")
        ) > 0
        var videoDeleted = activity.contentResolver.delete(
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
            "_data like ?",
            arrayOf("$path%")
        ) > 0
        // From KitKat on, only the given path is rescanned; older versions broadcast
        // ACTION_MEDIA_MOUNTED for the parent directory.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            MediaScannerConnection.scanFile(activity, arrayOf(path), null, MediaScanListener(activity))
        } else {
            val file = File(path)
            val parentFile = file.parentFile
            val uri = Uri.fromFile(parentFile.absoluteFile)
            activity.sendBroadcast(Intent(Intent.ACTION_MEDIA_MOUNTED, uri))
        }
        return imageDeleted || videoDeleted
    }
}
