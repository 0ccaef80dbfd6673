/*
 * Registered as the LoginActionListener service implementation, with no members of its own.
 */
package com.sollanor.fuport.business.login

import com.android.maya_faceu_android.service_login.LoginActionListener
import my.maya.android.sdk.service_annotation.ServiceImpl

@ServiceImpl(LoginActionListener::class)
class LoginStateServiceImpl : LoginActionListener {
}
