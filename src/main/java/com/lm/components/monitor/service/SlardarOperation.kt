/*
 * Declares the monitoring calls the service layer makes: SLA and event reports with timing, status
 * and extra JSON, common log sends, and a per-type log switch query.
 */
package com.lm.components.monitor.service

import org.json.JSONObject

interface SlardarOperation {
    fun monitorSla(timestamp: Long, duration: Long, serviceName: String, metric: String, status: String, statusCode: Int, extraStatus: JSONObject)
    fun monitorLogSend(type: String, logJson: JSONObject)
    fun getLogTypeSwitch(type: String): Boolean
    fun monitorEvent(timestamp: Long, duration: Long, serviceName: String, metric: String, status: String, statusCode: Int, extraStatus: JSONObject)
}
