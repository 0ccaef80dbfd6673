/*
 * Supplies the screen width from ScreenInfo as the resolution_width settings query parameter, sent
 * as text.
 */
package com.sollanor.fuport.business.remotesettings

import com.sollanor.fuport.common.bitmap.ScreenInfo

class ResolutionWidthParam : RemoteParamProvider<String> {
    override fun getParam(): Pair<String, String>? {
        return "resolution_width" to ScreenInfo.getScreenWidth().toString()
    }
}
