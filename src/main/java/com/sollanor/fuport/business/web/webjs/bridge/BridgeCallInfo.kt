/*
 * Carries a bridge call's URL and its bridge context; tasks pass it back with each result.
 */
package com.sollanor.fuport.business.web.webjs.bridge

import com.bytedance.sdk.bridge.model.IBridgeContext

class BridgeCallInfo {
    @JvmField
    var url: String? = null
    @JvmField
    var bridgeContext: IBridgeContext? = null
}
