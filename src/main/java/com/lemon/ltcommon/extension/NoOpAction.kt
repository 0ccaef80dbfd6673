/*
 * A completion callback that does nothing, used by subscribeQuietly.
 */
package com.lemon.ltcommon.extension

import io.reactivex.functions.Action

object NoOpAction : Action {
    override fun run() {}
}
