// Stand-in for the crash reporting SDK's entry: the configuration the host app gives it (device
// id, custom info, common params) and the runtime data it learns (device id once known).
package com.bytedance.crash;

import java.util.Map;

public final class CrashSdk {
    public interface CommonParams {
        Map<String, Object> getCommonParams();
    }

    public static final class Config {
        public volatile String deviceId;
        public volatile Map<String, String> customInfo;
        public volatile CommonParams commonParams;

        public String getDeviceId() {
            return deviceId;
        }

        public Map<String, String> getCustomInfo() {
            return customInfo;
        }
    }

    public static final class RuntimeData {
        private volatile String deviceId;

        public String getDeviceId() {
            return deviceId;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }
    }

    public static final Config config = new Config();
    private static final RuntimeData RUNTIME_DATA = new RuntimeData();

    private CrashSdk() {
    }

    public static RuntimeData getRuntimeData() {
        return RUNTIME_DATA;
    }
}
