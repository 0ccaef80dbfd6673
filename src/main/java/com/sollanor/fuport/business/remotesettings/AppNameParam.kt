/*
 * Supplies app_name as the fixed string faceu_oversea for remote settings.
 */
package com.sollanor.fuport.business.remotesettings

class AppNameParam : RemoteParamProvider<String> {

    override fun getParam(): Pair<String, String> {
        return "app_name" to "faceu_oversea"

    }
}
