/*
 * Holds one process-wide set of login-prompt counters, loaded once from the private preferences
 * file delay_login_sp when INSTANCE is first read. Other code reads and changes the fields
 * directly as public vars.
 */
package com.sollanor.fuport.business.guidance

import android.content.Context
import android.content.SharedPreferences
import com.sollanor.fuport.common.appstate.FuCore

class DelayLoginHelper private constructor(context: Context) {

    companion object EffectBottomBar {

        /**
         * Built at most once, on first access, even when several threads read INSTANCE at the same
         * time.
         */
        val INSTANCE by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            DelayLoginHelper(FuCore.getAppContext())
        }
    }

    //使用次数
    var activeCount: Int = 0
    //下载次数
    var downloadCount: Int = 0

    var timestamp: Long = 0
    //是否已经弹过了
    var shown: Boolean = false
    //记录过的天
    var dateSet = LinkedHashSet<String>()
    //是不是第一次
    private var firstShow = true

    lateinit var sp: SharedPreferences

    init {
        // Any exception while reading leaves every field at its initial value.
        try {
            sp = context.getSharedPreferences("delay_login_sp", Context.MODE_PRIVATE)
            firstShow = sp.getBoolean("first_show", true)
            // The counters and dates load only while first_show is true, which is also its value
            // when unset; otherwise they stay at zero and empty.
            if (firstShow) {
                activeCount = sp.getInt("active_count", 0)
                downloadCount = sp.getInt("download_count", 0)
                sp.getStringSet("date_set", null)?.let {
                    dateSet.addAll(it)
                }
            }
        } catch (e: Exception) {
            //读取失败时保持默认值
        }
    }

}
