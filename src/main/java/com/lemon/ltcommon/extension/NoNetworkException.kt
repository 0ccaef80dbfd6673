/*
 * Signals that no usable network appeared within the retry wait.
 */
package com.lemon.ltcommon.extension

class NoNetworkException(private val wifiOnly: Boolean): Exception()
