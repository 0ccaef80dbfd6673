// Stand-in for the APM SDK's sampling switches, which the Slardar server hands down: nothing is
// switched on until a switch is set.
package com.bytedance.apm.config;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class SwitchConfig {
    public static final class LogTypeSwitches {
        final Map<String, Boolean> switches = new ConcurrentHashMap<>();

        public boolean getLogTypeSwitch(String logType) {
            return logType != null && Boolean.TRUE.equals(switches.get(logType));
        }
    }

    public static final LogTypeSwitches logTypeSwitches = new LogTypeSwitches();
    private static final Map<String, Boolean> SERVICE_SWITCHES = new ConcurrentHashMap<>();
    private static final Map<String, Boolean> SWITCHES = new ConcurrentHashMap<>();

    private SwitchConfig() {
    }

    public static boolean getServiceSwitch(String serviceName) {
        return serviceName != null && Boolean.TRUE.equals(SERVICE_SWITCHES.get(serviceName));
    }

    public static boolean getSwitch(String name) {
        return Boolean.TRUE.equals(SWITCHES.get(name));
    }
}
