/*
 * Reapplies the owner's current path, then restarts frame rate reporting with JSON from
 * buildFramereportJson(1, false), in that order.
 */
package com.sollanor.fuport.core.camera

import com.lemon.faceu.plugin.camera.fps.FrameRateReporter

internal class CameraFragmentBaseRefreshRunnable(
    private val owner: CameraFragmentBase
) : Runnable {

    override fun run() {
        owner.applyPath(owner.mCurrentPath)
        FrameRateReporter.getInstance().restart(
            owner.buildFramereportJson(1, false)
        )
    }
}
