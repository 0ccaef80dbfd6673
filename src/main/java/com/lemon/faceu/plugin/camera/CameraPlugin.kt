/*
 * Holds a single CameraInit and a volatile flag. init passes FuCore.mContext to it and then sets
 * the flag, which isInitialized reports to callers.
 */
package com.lemon.faceu.plugin.camera

import com.sollanor.fuport.common.appstate.FuCore
import com.sollanor.fuport.core.launch.init.CameraInit

/**
 * The camera plugin's one-time setup: the camera module's init (CameraInit), which gives the camera
 * libraries the application context, their loggers, the device-compat flags and the cvlib modes
 * that the detector and the decorate renderers read. The gallery and the decorate renderers run it
 * before they use the camera libraries; it runs once per process.
 */
object CameraPlugin {
    private val cameraInit = CameraInit()

    /**
     * Volatile so that other threads see the change; it is set only after cameraInit.init returns,
     * so it stays false if that throws.
     */
    @Volatile
    private var initialized = false

    /**
     * Lets Java callers reach the object through a static call, the same instance as
     * CameraPlugin.INSTANCE.
     */
    @JvmStatic
    fun getInstance(): CameraPlugin = this

    fun isInitialized(): Boolean = initialized

    @JvmStatic
    fun init() {
        cameraInit.init(FuCore.mContext)
        initialized = true
    }
}
