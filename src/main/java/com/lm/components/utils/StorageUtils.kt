package com.lm.components.utils

/** Storage choices that follow the page's scene. */
object StorageUtils {
    /**
     * The scene mode for a page's scene type: the camera's own scene (0) keeps its recorded video as
     * it is; the other scenes get a composed copy.
     */
    @JvmStatic
    fun getSceneMode(sceneType: Int): Int = if (sceneType == 0) 0 else 1
}
