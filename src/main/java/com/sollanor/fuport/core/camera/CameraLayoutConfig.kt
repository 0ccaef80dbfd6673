package com.sollanor.fuport.core.camera

import com.sollanor.fuport.common.appstate.FuCore
import com.sollanor.fuport.facade.R

/**
 * Layout values of the camera screen that the decorate pages line their content up with.
 */
object CameraLayoutConfig {

    /** The camera's top tool bar height: content that leaves this much room starts below it. */
    val topMargin: Int
        get() = FuCore.getAppContext().resources.getDimensionPixelSize(R.dimen.multi_camera_frag_top_tool_bar_height)
}
