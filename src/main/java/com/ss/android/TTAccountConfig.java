/*
 * Settings the host app supplies to the account code, such as the request host, the network layer
 * and the application context.
 */
package com.ss.android;

import android.content.Context;

import com.bytedance.sdk.account.INetWork;

public interface TTAccountConfig {

    String host();//网络请求host

    boolean isSecureCaptchaEnabled();//当前是否开启验证码

    INetWork getNetwork();//网络接口

    Context getApplicationContext();//获得业务方ApplicationContext

    boolean isSupportMultiLogin();

}
