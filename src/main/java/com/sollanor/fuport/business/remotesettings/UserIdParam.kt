/*
 * Supplies the current user id, converted to text, as the user_id query parameter.
 */
package com.sollanor.fuport.business.remotesettings

import com.sollanor.fuport.common.appstate.UserInfo

class UserIdParam : RemoteParamProvider<String> {
    override fun getParam(): Pair<String, String> {
        return "user_id" to UserInfo.getUserId().toString()
    }
}
