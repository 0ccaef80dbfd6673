/*
 * Supplies device_id from the report device info and throws when the server device id is null.
 */
package com.sollanor.fuport.business.remotesettings

import com.lm.components.report.ReportFacade

class DeviceIdParam : RemoteParamProvider<String> {

    override fun getParam(): Pair<String, String> {
        return "device_id" to ReportFacade.getDeviceInfo().getServerDeviceId()!!

    }
}
