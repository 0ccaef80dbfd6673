/*
 * Three process-wide values that Java reads in place through @JvmField.
 */
package com.lm.fucamera.mtk

import android.os.Build

/**
 * MediaTek platform info for the zero-shutter-delay ("zsd-mode") switch: the chip name (empty
 * off MediaTek), the platforms known not to support it, and the once-per-process verdict.
 */
object MtkKit {
    @JvmField
    val platform: String = if (Build.HARDWARE?.startsWith("mt", true) == true) Build.HARDWARE else ""

    @JvmField
    val unsupportedPlatforms: List<String> = emptyList()

    @JvmField
    var zsdSupported: Boolean? = null
}
