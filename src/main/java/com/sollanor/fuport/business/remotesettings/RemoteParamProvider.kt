package com.sollanor.fuport.business.remotesettings

/**
 * Supplies one key/value parameter for the remote settings.
 */
interface RemoteParamProvider<T : Any> {
    /**
     * Returns the parameter name and value, or null when nothing is sent.
     */
    fun getParam(): Pair<String, T>?
}
