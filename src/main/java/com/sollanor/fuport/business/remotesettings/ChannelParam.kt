/*
 * Supplies the channel parameter, read from UrlHostManagerV2.getChannel() on each call.
 */
package com.sollanor.fuport.business.remotesettings

import com.sollanor.fuport.contants.UrlHostManagerV2

class ChannelParam : RemoteParamProvider<String> {

    override fun getParam(): Pair<String, String>? {
        return "channel" to UrlHostManagerV2.getChannel()
    }
}
