// Stand-in for the crash SDK's entry under its shortened name: the report switches and the
// attachment callbacks registered per log directory.
package com.bytedance.crash;

import com.bytedance.crash.a.c;
import com.bytedance.crash.a.d;
import com.bytedance.crash.i.b;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class i_2 {
    private static final b CONFIG = new b();
    static final Map<String, c> ATTACHMENTS = new ConcurrentHashMap<>();

    private i_2() {
    }

    public static b dy() {
        return CONFIG;
    }

    public static void a(String logDir, c callback, d listener) {
        ATTACHMENTS.put(logDir, callback);
    }
}
