/*
 * Exposes one shared NpthService that implements NpthRegistrar by forwarding each registration to
 * i_2.a, wrapping the caller's dump lambda in an adapter that implements c. The companion also
 * returns i_2.dy() as the config manager.
 */
package com.lm.components.npth

import com.bytedance.crash.a.c
import com.bytedance.crash.a.d
import com.bytedance.crash.e_2
import com.bytedance.crash.i.b
import com.bytedance.crash.i_2

class NpthService : NpthRegistrar {

  lateinit var config: NPTConfig

  companion object {

    val instance: NpthService by lazy { SingletonHolder.instance }

    @JvmStatic
    fun getConfigManager(): b = i_2.dy()
  }

  interface ConfigParams : e_2 {

    // 自定义配置
    fun getObjectParams(): Map<String, Any>

    // 自定义字符串配置
    fun getStringParams(): Map<String, String>

    // 是否启用
    fun isEnabled(): Boolean
  }

  override fun register(name: String, dump: () -> Unit, listener: d) {
    i_2.a(name, CallbackAdapter(dump), listener)
  }

  private class CallbackAdapter(private val dump: () -> Unit) : c {
    /**
     * Any throwable from dump is printed and swallowed, and null is returned either way.
     */
    override fun at(): String? {
      try {
        dump()
      } catch (t: Throwable) {
        t.printStackTrace()
      }
      return null
    }
  }

  private object SingletonHolder {
    val instance = NpthService()
  }
}
