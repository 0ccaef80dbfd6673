/*
 * Turns the event into a resume or a pause of a weakly held fragment.
 */
package com.lemon.faceu.plugin.camera.fragment

import com.lm.components.thread.event.Event
import com.lm.components.thread.event.EventListener
import com.sollanor.fuport.common.events.ReqResumeCameraEvent
import java.lang.ref.WeakReference

/**
 * ReqResumeCameraEvent: resumes the camera when the event asks for it, else pauses it.
 */
class ResumeCameraListener(cameraFragment: CuteCameraFragment) : EventListener {

    /** Weak, so this listener does not keep the fragment alive. */
    private val cameraRef = WeakReference(cameraFragment)

    override fun onEvent(type: Event) {
        val cameraFragment = cameraRef.get() ?: return
        // Safe cast: any other event type, or resume false, pauses. For example, a
        // ReqResumeCameraEvent with resume true resumes, while a different Event pauses.
        if ((type as? ReqResumeCameraEvent)?.resume == true) {
            cameraFragment.resumeCamera()
        } else {
            cameraFragment.pauseCamera()
        }
    }
}
