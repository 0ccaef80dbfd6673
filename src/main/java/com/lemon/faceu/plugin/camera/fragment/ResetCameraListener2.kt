package com.lemon.faceu.plugin.camera.fragment

import com.lm.components.thread.event.Event
import com.lm.components.thread.event.EventListener
import java.lang.ref.WeakReference

/**
 * ReqResetCameraAllEvent: releases the camera and its view, then starts them again from scratch.
 */
class ResetCameraListener2(cameraFragment: CuteCameraFragment) : EventListener {

    /** Weak, so this listener does not keep the fragment alive. */
    private val cameraRef = WeakReference(cameraFragment)

    override fun onEvent(type: Event) {
        val cameraFragment = cameraRef.get() ?: return
        cameraFragment.releaseCamera(true)
        cameraFragment.resumeCamera()
    }
}
