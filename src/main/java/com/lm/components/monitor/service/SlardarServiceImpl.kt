/*
 * Implements SlardarOperation by passing each call through unchanged to static methods on b_2, or
 * to ApmDelegate.bW() for the log switch.
 */
package com.lm.components.monitor.service

import com.bytedance.apm.b_2
import com.bytedance.apm.internal.ApmDelegate
import org.json.JSONObject

class SlardarServiceImpl : SlardarOperation {

    override fun monitorSla(timestamp: Long, duration: Long, serviceName: String, metric: String, status: String, statusCode: Int, extraStatus: JSONObject) {
        // Catching Throwable keeps any failure, Errors included, from reaching the caller; only a
        // stack trace is printed.
        try {
            b_2.monitorSLA(timestamp, duration, serviceName, metric, status, statusCode, extraStatus)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    override fun monitorLogSend(type: String, logJson: JSONObject) {
        try {
            b_2.monitorCommonLog(type,logJson)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    override fun getLogTypeSwitch(type: String): Boolean {
        // Unlike the other methods, this one has no try, so exceptions reach the caller.
        return ApmDelegate.bW().getLogTypeSwitch(type)
    }

    override fun monitorEvent(timestamp: Long, duration: Long, serviceName: String, metric: String, status: String, statusCode: Int, extraStatus: JSONObject) {
        // Failures here are swallowed with no output at all.
        try {
            b_2.a(timestamp, duration, serviceName, metric, status, statusCode, extraStatus)
        } catch (e: Throwable) {

        }
    }
}
