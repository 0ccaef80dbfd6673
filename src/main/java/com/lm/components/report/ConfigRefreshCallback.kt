/*
 * ConfigUpdateAdapter notifies this each time AppLog reports a config update.
 */
package com.lm.components.report

interface ConfigRefreshCallback {
    fun onConfigChanged()
}
