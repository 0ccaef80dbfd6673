/*
 * Checks that CrashInit's device-id listener passes a DeviceInfo's server device id to the crash
 * SDK's setting manager, and that a later null id does not overwrite it. It is a plain JUnit test
 * with no Android runtime.
 */
package com.sollanor.fuport.core.launch.init.slardar;

import static org.junit.Assert.assertEquals;

import com.bytedance.crash.NpthBus;
import com.lm.components.report.DeviceInfo;
import java.util.Map;
import org.junit.Test;

public class CrashInitTest {

    /**
     * Builds a DeviceInfo whose only meaningful value is the server device id. The install id and
     * ssid map are null, and refresh does nothing.
     */
    static DeviceInfo device(String serverDeviceId) {
        return new DeviceInfo() {
            @Override public String getInstallId() { return null; }
            @Override public String getServerDeviceId() { return serverDeviceId; }
            @Override public void refreshDeviceInfo() { }
            @Override public Map<String, String> getSsidMap() { return null; }
        };
    }

    // Crash reports carry the server device id once registration delivers it; a registration
    // without one leaves the id the crash SDK already has.
    @Test
    public void deviceIdFromRegistrationReachesCrashReports() {
        CrashInit.DeviceIdListener listener = new CrashInit.DeviceIdListener();

        listener.onDeviceReady(device("7001"));
        assertEquals("7001", NpthBus.getSettingManager().getDeviceId());

        // Checked after a real id is set, so this proves the earlier 7001 survives a null id.
        listener.onDeviceReady(device(null));
        assertEquals("7001", NpthBus.getSettingManager().getDeviceId());
    }
}
