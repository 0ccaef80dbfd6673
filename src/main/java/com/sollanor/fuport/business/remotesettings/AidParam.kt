/*
 * Supplies the remote settings parameter aid with the fixed value 1373.
 */
package com.sollanor.fuport.business.remotesettings

class AidParam : RemoteParamProvider<Int> {

    override fun getParam(): Pair<String, Int> {
        return "aid" to 1373

    }
}
