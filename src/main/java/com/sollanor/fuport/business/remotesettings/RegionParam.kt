/*
 * Supplies the region parameter from OpenUdidUtils.getLocation(), read on each call.
 */
package com.sollanor.fuport.business.remotesettings

import com.sollanor.fuport.common.device.OpenUdidUtils

class RegionParam : RemoteParamProvider<String> {

    override fun getParam(): Pair<String, String>? {
        return "region" to OpenUdidUtils.getLocation()
    }
}
