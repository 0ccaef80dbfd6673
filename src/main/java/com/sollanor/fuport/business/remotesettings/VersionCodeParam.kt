/*
 * Supplies the app's current version code as version_code; RemoteSettings turns it into text when
 * encoding.
 */
package com.sollanor.fuport.business.remotesettings

import com.sollanor.fuport.common.appstate.FuCore

class VersionCodeParam : RemoteParamProvider<Int> {
    override fun getParam(): Pair<String, Int> {
        return "version_code" to FuCore.getCore().currentVersionCode
    }
}
