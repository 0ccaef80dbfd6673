/*
 * Supplies is_new_user as 1 when the core marks a new user, else 0.
 */
package com.sollanor.fuport.business.remotesettings

import com.sollanor.fuport.common.appstate.FuCore

class IsNewUserParam : RemoteParamProvider<Int> {

    override fun getParam(): Pair<String, Int> {
        return "is_new_user" to (if (FuCore.getCore().isNewUser) 1 else 0)

    }
}
