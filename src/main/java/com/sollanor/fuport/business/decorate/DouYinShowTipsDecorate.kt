/*
 * A tip item named DouYinShowTips with a given priority. It decides whether to show by checking
 * its stored show times against the share configuration.
 */
package com.sollanor.fuport.business.decorate

import android.content.Context
import com.sollanor.fuport.common.appstate.FuCore
import com.sollanor.fuport.common.shareconfigstg.ShareConfigManager

class DouYinShowTipsDecorate : TipItem {
    private var mShowTimes = longArrayOf()
    private var mContext: Context

    constructor(tipsPriority: TipsPriority) : super(tipsPriority, "DouYinShowTips") {
        mContext = FuCore.getContext()
    }

    /**
     * Must be called before shouldShow for any time to be checked; until then the array is empty
     * and shouldShow returns false.
     */
    fun setTipsParams(context: Context, showTimes: LongArray) {
        mShowTimes = showTimes
        mContext = context
    }

    override fun shouldShow(): Boolean {
        ShareConfigManager.getInstance(mContext)
        val showTimes = mShowTimes
        if (!ShareConfigManager.shareConfigCache.isEmpty()) {
            // Scans from last to first and returns true at the first time that is positive or has
            // a config, and whose icon is to be shown. It returns false when the cache is empty or
            // no time qualifies.
            for (i in showTimes.indices.reversed()) {
                val showTime = showTimes[i]
                if ((showTime > 0 || ShareConfigManager.hasConfig(showTime)) && ShareConfigManager.isShowIcon(
                        showTime
                    )
                ) {
                    return true
                }
            }
        }
        return false
    }
}
