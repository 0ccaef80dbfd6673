/*
 * Returns a constant false, so callers never keep the preview texture on the camera's own context.
 */
package com.lm.fucamera.config

/**
 * Whether the preview texture stays on the camera's own offscreen GL context. The renderer draws
 * it on its own GL thread, so it is detached and handed over there (see CameraBase.getSurfaceTexture).
 */
object RenderConfig {
    @JvmStatic
    fun keepGlContext(): Boolean = false
}
