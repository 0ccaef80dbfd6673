/*
 * Discards whatever it receives; subscribeQuietly passes it as the error handler.
 */
package com.lemon.ltcommon.extension

import io.reactivex.functions.Consumer

object NoOpRawConsumer: Consumer<Any> {
    override fun accept(t: Any?) {}
}
