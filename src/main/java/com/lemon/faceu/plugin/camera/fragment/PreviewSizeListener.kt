/*
 * On any event it receives, recomputes high-quality capture support from the device's camera
 * config. It applies the result to the fragment and to the static HqCaptureHandler flag, with
 * pauseCamera before and resumeCamera after.
 */
package com.lemon.faceu.plugin.camera.fragment

import com.sollanor.fuport.compatibility.SvrDeviceInfo
import com.lemon.faceu.plugin.camera.core.HqCaptureHandler
import com.lm.components.thread.event.Event
import com.lm.components.thread.event.EventListener
import java.lang.ref.WeakReference

/**
 * 设置相机的高清拍摄支持
 */
class PreviewSizeListener(cameraFragment: CuteCameraFragment) : EventListener {

    private var TAG = "RequestResetCameraAllListener"

    /**
     * Weak, so this listener does not keep the fragment alive; once it is collected, events are
     * ignored.
     */
    private val cameraRef: WeakReference<CuteCameraFragment>

    init {
        this.cameraRef = WeakReference<CuteCameraFragment>(cameraFragment)
    }

    override fun onEvent(type: Event) {
        // If the fragment has been collected, the event is a no-op, with no pause or resume.
        val cameraFragment = cameraRef.get()
        if (cameraFragment != null) {
            val hqCapEnabled = CuteCameraFragment.isHqPictureEnabled(SvrDeviceInfo.cameraConfig.hdCaptureLevel)
            // The capture setting and the static HqCaptureHandler flag change only while the camera is
            // paused.
            cameraFragment.pauseCamera()

            cameraFragment.setTakePictureEnabled(hqCapEnabled)
            // The static flag affects every HqCaptureHandler, not just this fragment's.
            HqCaptureHandler.hqEnabled = hqCapEnabled

            cameraFragment.resumeCamera()
        }
    }
}
