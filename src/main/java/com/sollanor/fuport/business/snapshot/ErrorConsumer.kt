/*
 * Handles a capture stream error by logging its message and ending the capture as failed.
 */
package com.sollanor.fuport.business.snapshot

import com.lemon.faceu.sdk.utils.Logger
import io.reactivex.functions.Consumer

class ErrorConsumer<T>(private val helper: SnapshotHelper) : Consumer<T> {
    override fun accept(o: T) {
        Logger.w("SnapshotHelper", "trySaveSnapshot error:%s", (o as Throwable).message)
        SnapshotHelper.finishCapture(helper, false)
    }
}
