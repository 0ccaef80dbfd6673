// Stand-in for the crash SDK's entry under its shortened name: the report switches, the
// attachment callbacks registered per log directory, the host's config params (init) and the
// device info providers registered per crash type.
package com.bytedance.crash;

import com.bytedance.crash.a.c;
import com.bytedance.crash.a.d;
import com.bytedance.crash.i.b;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class i_2 {
    private static final b CONFIG = new b();
    static final Map<String, c> ATTACHMENTS = new ConcurrentHashMap<>();
    static final Map<CrashType, a_2> DEVICE_INFO = new ConcurrentHashMap<>();
    static volatile Context sContext;
    static volatile e_2 sParams;

    private i_2() {
    }

    public static b dy() {
        return CONFIG;
    }

    public static void a(String logDir, c callback, d listener) {
        ATTACHMENTS.put(logDir, callback);
    }

    public static void a(Context context, e_2 params) {
        sContext = context;
        sParams = params;
        CrashSdk.config.deviceId = params.getDeviceId();
    }

    public static void a(a_2 provider, CrashType type) {
        DEVICE_INFO.put(type, provider);
    }
}
