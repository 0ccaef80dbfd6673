/*
 * Holder for five Long timestamps that Java callers see as static fields, each starting at zero.
 */
package com.lm.fucamera.monitor

object TakePictureMonitor {
    private val TAG = "TakePictureMonitor"
    @JvmField
    var eventTime1: Long = 0
    @JvmField
    var eventTime2: Long = 0
    @JvmField
    var eventTime3: Long = 0
    @JvmField
    var eventTime4: Long = 0
    @JvmField
    var eventTime5: Long = 0
}
