/*
 * Reacts to the app-info broadcast by creating the shared DeviceInfoStore on first use and handing
 * it to each pending DeviceReadyCallback.
 */
package com.lm.components.report

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class AppInfoReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent?.action == "com.lemon.workspace.apploginfo") {
            for (listener in ReportFacade.pendingListeners) {
                // With a null context no listener is notified, and the listeners stay in the
                // pending list.
                context?.run {
                    if (ReportFacade.deviceInfo == null) {
                        ReportFacade.deviceInfo = DeviceInfoStore(this)
                    }
                    val deviceInfo = ReportFacade.deviceInfo!!
                    "did = ${deviceInfo.getServerDeviceId()}, iid = ${deviceInfo.getInstallId()}".loge()
                    listener.onDeviceReady(deviceInfo)
                }
            }
        }
    }

    companion object
}
