// Stand-in for the APM SDK's delegate under its shortened accessor: the log type switches.
package com.bytedance.apm.internal;

import com.bytedance.apm.config.SwitchConfig;

public final class ApmDelegate {
    private ApmDelegate() {
    }

    public static SwitchConfig.LogTypeSwitches bW() {
        return SwitchConfig.logTypeSwitches;
    }
}
