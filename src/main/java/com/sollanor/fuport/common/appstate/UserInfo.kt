/*
 * Reads login state, user id and user name from the login service found through ServiceLocator;
 * when no service is found the results fall back to false, -1 and an empty string.
 */
package com.sollanor.fuport.common.appstate

import com.android.maya_faceu_android.service_login.ILoginDependService
import my.maya.android.sdk.service_seek.ServiceLocator

object UserInfo {
    @JvmStatic
    fun isLogin(): Boolean {
        return ServiceLocator.getService<ILoginDependService>(ILoginDependService::class.java)?.run {
            isLogin()
        } ?: (false)
    }

    @JvmStatic
    fun getUserId(): Long {
        return ServiceLocator.getService<ILoginDependService>(ILoginDependService::class.java)?.run {
            // A logged-out user yields -1 even when the service returns user info.
            if (UserInfo.isLogin()) getUserInfo().id else -1L
        } ?: (-1L)
    }

    @JvmStatic
    fun getUserName(): String {
        ServiceLocator.getService<ILoginDependService>(ILoginDependService::class.java)?.getUserInfo()?.name?.run {
            return this
        }
        return "";
    }

}
