/*
 * Tells whether the reporting layer already holds a server device id; null and empty both count as
 * none.
 */
package com.sollanor.fuport.core.ablib;

import com.lm.components.report.ReportFacade;

final class DeviceIdChecker {
    static boolean hasDeviceId() {
        String serverDeviceId = ReportFacade.INSTANCE.getDeviceInfo().getServerDeviceId();
        return (serverDeviceId == null || serverDeviceId.equals("")) ? false : true;
    }
}
