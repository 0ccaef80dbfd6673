// Stand-in for the crash SDK's native logcat collector, which reads the native crash dump: none
// is available in this build, so it returns null and the processor falls back.
package com.bytedance.crash.runtime;

import org.json.JSONArray;

public final class LogcatCollector {
    private LogcatCollector() {
    }

    public static JSONArray collectLogcat(String crashInfo) {
        return null;
    }
}
