/*
 * Discards whatever it receives; subscribeQuietly passes it for each item.
 */
package com.lemon.ltcommon.extension

import io.reactivex.functions.Consumer

object NoOpConsumer: Consumer<Any> {
    override fun accept(t: Any?) {}
}
