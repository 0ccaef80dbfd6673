/*
 * Deletes the unpacked directory of every filter in FilterStorage's used list, then clears that
 * list; the work runs inside SafeRunner.runSafely when the action is invoked, and the argument is
 * ignored.
 */
package com.sollanor.fuport.filter.data.data

import android.text.TextUtils
import com.sollanor.fuport.filter.db.FilterStorage
import com.lemon.faceu.sdk.utils.Logger
import com.lemon.ltcommon.util.SafeRunner
import com.lm.components.utils.FileUtils

class CleanDownLineAction(
    private val storage: FilterStorage
) : Function1<Any?, Unit> {

    override fun invoke(param: Any?) {
        SafeRunner.runSafely(
            null, null,
            CleanDownLineTask()
        )
    }

    private inner class CleanDownLineTask : Function0<Unit> {

        override operator fun invoke() {
            val used = storage.usedFilters
            for (item in used.filterNotNull()) {
                if (!TextUtils.isEmpty(item.unzipPath)) {
                    Logger.i(
                        "FilterCleaner",
                        "clean down line effect id is ${item.resourceId} path is ${item.unzipPath}"
                    )
                    FileUtils.safeDeleteFileOrDir(item.unzipPath)
                }
            }
            // Runs after the loop so the paths are read before the records holding them are
            // dropped.
            storage.clearUsedFilters()
        }
    }
}
