/*
 * Runs on the io scheduler when buildReportParams has no filter controller, and ignores the
 * emitted value. It loads the filter record selected in FilterDataCenter's panel and, when found,
 * reports its label info and makeup filter id through reportFilterLabel.
 */
package com.sollanor.fuport.decorate

import com.sollanor.fuport.common.effectstg.EffectUtils
import com.sollanor.fuport.filter.data.data.FilterDataCenter
import com.sollanor.fuport.filter.db.FilterStorage
import io.reactivex.functions.Consumer

internal class FilterLabelConsumer internal constructor(private val fragment: DecorateBaseFragment) :
    Consumer<Any?> {
    @Throws(Exception::class)
    override fun accept(o: Any?) {
        val info = FilterStorage.InstanceHolder.instance.getFilterById(
            FilterDataCenter.getInstance().filterPanel.getSelectedFilterId()
        )

        if (info != null) {
            DecorateBaseFragment.reportFilterLabel(
                FilterDataCenter.getInstance().filterPanel.findLabelInfo(info.labelId),
                EffectUtils.getMakeupFilterId(info)
            )
        }
    }
}
