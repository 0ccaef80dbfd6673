/*
 * Once the watched anchor is laid out, posts owner.refreshAnchor() at the front of the UI handler
 * queue, so it runs before other pending messages.
 */
package com.sollanor.fuport.core.camera

internal class CameraFilterBaseAnchorCallback(
    private val owner: CameraFilterBase
) : ViewLayoutWatcher.Callback2 {

    override fun onAnchorReady() {
        owner.mUiHandler.postAtFrontOfQueue { owner.refreshAnchor() }
    }
}
