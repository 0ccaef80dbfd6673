/*
 * Receives share state as a triple of enabled flag, banner text and sticker id. When enabled, it
 * switches the save button to the share icon and text, records the sticker id and reports that the
 * icon was shown.
 */
package com.sollanor.fuport.business.decorate

import android.text.TextUtils
import com.sollanor.fuport.datareport.manager.StatsReporter
import com.sollanor.fuport.facade.R
import io.reactivex.functions.Consumer
import java.util.HashMap

internal class ShareStateConsumer(val outer: BaseDecorateFragment) : Consumer<Triple<Boolean, String?, Long>> {
    override fun accept(o: Triple<Boolean, String?, Long>) {
        val (first, second, third) = o
        if (first) {
            outer.setSaveButtonIconAndText(R.drawable.editor_ic_douyin_n, R.string.str_share)
            val statMap: MutableMap<String, String> = HashMap()
            statMap["sticker_id"] = third.toString()
            outer.stickerId = third
            StatsReporter.reportEvent("show_share_aweme_icon", statMap)
            // The banner appears only for non-empty text. A task posted 5000 ms later dismisses it
            // through the fragment.
            if (!TextUtils.isEmpty(second)) {
                outer.stickerId = third
                outer.showShareBanner(second)
                outer.mUiHandler.postDelayed(DismissSharePopupRunnable(this), 5000L)
            }
        }
    }
}
