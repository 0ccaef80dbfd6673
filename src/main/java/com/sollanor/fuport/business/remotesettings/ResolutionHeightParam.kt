/*
 * Supplies the screen height from ScreenInfo as the resolution_height settings query parameter,
 * sent as text.
 */
package com.sollanor.fuport.business.remotesettings

import com.sollanor.fuport.common.bitmap.ScreenInfo

class ResolutionHeightParam : RemoteParamProvider<String> {
    override fun getParam(): Pair<String, String>? {
        return "resolution_height" to ScreenInfo.getScreenHeight().toString()
    }
}
