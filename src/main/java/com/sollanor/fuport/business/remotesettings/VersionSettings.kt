/*
 * Supplies a fixed version key-value pair as a remote setting parameter.
 */
package com.sollanor.fuport.business.remotesettings

class VersionSettings : RemoteParamProvider<String> {
    override fun getParam(): Pair<String, String> {
        return "version" to "5.5.4"
    }
}
