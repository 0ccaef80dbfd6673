/*
 * Registered as the LoginStateListener service implementation, with no members of its own.
 */
package com.sollanor.fuport.business.login

import com.android.maya_faceu_android.service_login.LoginStateListener
import my.maya.android.sdk.service_annotation.ServiceImpl

@ServiceImpl(LoginStateListener::class)
class LoginServiceImpl : LoginStateListener {
}
