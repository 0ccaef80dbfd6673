/*
 * Declares the two-outcome result callback: a string on success, or an exception and message on
 * error.
 */
package com.lm.components.network.ttnet.callback

interface NetworkCallbacks {
    interface ResultCallback {
        fun onSuccess(result: String?)
        fun onError(exception: Exception?, msg: String?)
    }
}
