/*
 * Exposes each setting as a static field through @JvmField, so Java reads them without getters.
 * Three are atomics, whose set() is visible across threads; unsupportedMtkPlatforms holds null
 * until set.
 */
package com.lm.camerabase.env

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

/**
 * Camera switches the app may set before a camera opens: MediaTek zero shutter delay (off until
 * enabled), a ';'-separated list of MediaTek platforms to leave it off on, GLES 2 only (captures
 * then skip the GLES 3 reader) and a TextureView instead of a SurfaceView for the preview.
 */
object CameraConfig {
    @JvmField
    val enableMtkZsd = AtomicBoolean(false)

    @JvmField
    val unsupportedMtkPlatforms = AtomicReference<String?>(null)

    @JvmField
    var forceGles2 = false

    @JvmField
    val useTextureView = AtomicBoolean(false)
}
