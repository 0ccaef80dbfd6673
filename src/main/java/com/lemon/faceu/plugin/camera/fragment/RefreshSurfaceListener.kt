/*
 * When its event fires, asks the fragment's camera core for one more render; the event's type is
 * ignored.
 */
package com.lemon.faceu.plugin.camera.fragment

import com.lm.components.thread.event.Event
import com.lm.components.thread.event.EventListener
import java.lang.ref.WeakReference

/**
 * ReFreshSurfaceEvent: draws the camera preview again, e.g. once a page over it is shown.
 */
class RefreshSurfaceListener(cameraFragment: CuteCameraFragment) : EventListener {

    /** Weak, so this listener does not keep the fragment alive. */
    private val cameraRef = WeakReference(cameraFragment)

    override fun onEvent(type: Event) {
        // A null at any step (fragment, view or core) drops the request silently.
        cameraRef.get()?.cameraView?.getFuCameraCore()?.requestRender()
    }
}
