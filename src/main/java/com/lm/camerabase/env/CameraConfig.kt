package com.lm.camerabase.env

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

/**
 * Camera switches the app may set before a camera opens: MediaTek zero shutter delay (off until
 * enabled) and a ';'-separated list of MediaTek platforms to leave it off on.
 */
object CameraConfig {
    @JvmField
    val enableMtkZsd = AtomicBoolean(false)

    @JvmField
    val unsupportedMtkPlatforms = AtomicReference<String?>(null)
}
