/*
 * Declares login-state and user lookups, the numeric login modes and source pages, and a helper
 * that tests flag bits against those codes.
 */
package com.android.maya_faceu_android.service_login

interface ILoginDependService {
    // start -- service interface
    fun isLogin(): Boolean

    fun getUserInfo(): UserInfo
    // end  -- service interface

    // 登录模式
    enum class LoginMode(val value: Int) {
        ForceLogin(1001), TouristFunctionLogin(1002), TouristColdStartLogin(1003)
    }

    // 登录来源页面
    enum class LoginSourcePage(val value: Int) {
        Unknown(0), StoryTab(2001), MainRecordTab(2002), ImTab(2003);
    }

    object LoginUtils {
        @JvmStatic
        fun checkLoginFlags(flags: Int) {
            val source: Int
            val loginModel: Int
            // The bit with value 2 picks the ForceLogin code 1001, and the bit with value 4 picks
            // MainRecordTab 2002. For flags = 6 both branches run, and for flags = 0 neither does.
            if (flags and 2 != 0) {
                loginModel = LoginMode.ForceLogin.value
            }
            if (flags and 4 != 0) {
                source = LoginSourcePage.MainRecordTab.value
            }
        }
    }
}
