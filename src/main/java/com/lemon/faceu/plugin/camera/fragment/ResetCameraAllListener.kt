/*
 * Handles the reset event by releasing the fragment's camera with the flag true; the event object
 * itself is not read.
 */
package com.lemon.faceu.plugin.camera.fragment

import com.lm.components.thread.event.Event
import com.lm.components.thread.event.EventListener
import java.lang.ref.WeakReference

/**
 * ReqResetCameraAllEvent: releases the camera and its view. Each publisher starts the camera again
 * itself afterwards (the init task builds a new view, resumeCamera and onResume call startCamera).
 */
class ResetCameraAllListener(cameraFragment: CuteCameraFragment) : EventListener {

    /** Weak, so this listener does not keep the fragment alive. */
    private val cameraRef = WeakReference(cameraFragment)

    override fun onEvent(type: Event) {
        // Nothing happens once the fragment has been collected, so no release runs for a page that
        // is gone.
        val cameraFragment = cameraRef.get() ?: return
        cameraFragment.releaseCamera(true)
    }
}
