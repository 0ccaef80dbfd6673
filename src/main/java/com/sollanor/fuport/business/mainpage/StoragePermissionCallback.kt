/*
 * Runs after the storage permission request from the editor tile. When every permission is
 * granted, it initializes the camera plugin if needed and opens the gallery with a
 * GalleryPickListener bound to the main activity. It then posts a GalleryOpenEvent and applies the
 * fade transition.
 */
package com.sollanor.fuport.business.mainpage

import com.sollanor.fuport.common.events.GalleryOpenEvent
import com.sollanor.fuport.gallery.GalleryConfig
import com.sollanor.fuport.gallery.GalleryLauncher
import com.lemon.faceu.plugin.camera.CameraPlugin
import com.lm.components.permission.callback.PermissionListener
import com.lm.components.permission.callback.PermissionSet
import com.lm.components.thread.event.EventBus as EventCenter
import com.lm.components.utils.ScreenUtils

internal class StoragePermissionCallback(private val activity: BaseMainPageActivity) : PermissionListener {

    /**
     * Does nothing unless every requested permission was granted; the denied set includes
     * permanent denials.
     */
    override fun onResult(result: PermissionSet) {
        if (!result.deniedPermissions.isEmpty()) {
            return
        }

        // Initialized only once; later grants skip this step.
        if (!CameraPlugin.getInstance().isInitialized()) {
            CameraPlugin.getInstance().init()
        }

        // Picks are handled by GalleryPickListener, which forwards them to the editor and updates
        // the activity's galleryOpened flag.
        val config = GalleryConfig.Builder()
                .setCallback(GalleryPickListener(activity))
                .mediaTypes(13)
                .config
        val position = ScreenUtils.getStatusBarHeight(activity)
        config.statusBarHeight = position
        GalleryLauncher.launch(activity, config)
        val evt = GalleryOpenEvent()
        EventCenter.getInstance().post(evt)
        activity.overrideTransition()
    }
}
