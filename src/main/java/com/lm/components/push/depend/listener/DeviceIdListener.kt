/*
 * One method; the first argument is did, the second iid.
 */
package com.lm.components.push.depend.listener

/** Told the device id and install id each time the analytics SDK reports them. */
interface DeviceIdListener {
    fun reportEvent(did: String, iid: String)
}
