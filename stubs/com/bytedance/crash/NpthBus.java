// Stand-in for the crash SDK's bus: its setting manager is the SDK's runtime data, where the
// device id learnt after start goes.
package com.bytedance.crash;

public final class NpthBus {
    private NpthBus() {
    }

    public static CrashSdk.RuntimeData getSettingManager() {
        return CrashSdk.getRuntimeData();
    }
}
