/*
 * Registered as the LoginListener service implementation; it holds only a log tag and adds no
 * behaviour.
 */
package com.sollanor.fuport.business.login

import com.android.maya_faceu_android.service_login.LoginListener
import my.maya.android.sdk.service_annotation.ServiceImpl

@ServiceImpl(LoginListener::class)
class LoginEventServiceImpl : LoginListener {

    private val TAG = "LoginEventServiceImpl"
}
