package com.lm.components.push.config

import com.ss.android.pushmanager.IMessageContext

/**
 * Desc: push所需上下文
 */
interface PushContext : IMessageContext {

  /**
   * 是否启用推送
   */
  fun isPushEnabled(): Boolean

  /**
   * 是否启用FCM推送
   */
  fun isFcmEnabled(): Boolean

  /**
   * 推送打开的 scheme
   */
  fun getPushScheme(): String?

  /**
   * 推送跳转界面
   */
  fun getActivityClass(): Class<*>

  /**
   * 是否打开了debug
   */
  fun setDebug(debug: Boolean)

  /**
   * 更新版本号
   */
  override fun getUpdateVersionCode(): Int
}
