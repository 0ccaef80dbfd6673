// Stand-in for TTNet's start entry (TTNetInit): keeps the app's dependency (c_2) and the start
// delay, and tryInitTTNet tells the app's API hook that init runs. TTNet's native Cronet engine is
// not part of this build, so no engine starts: calls go out through OkHttp (com.bytedance.ttnet.e.e).
package com.bytedance.ttnet;

import android.app.Application;
import android.content.Context;

import com.bytedance.frameworks.baselib.network.http.NetworkParams;

public final class TTNetInit {
    private static volatile c_2 sDepend;
    private static volatile int sDelayTime;

    private TTNetInit() {
    }

    public static void setTTNetDepend(c_2 depend) {
        sDepend = depend;
    }

    /** How long, in ms, the engine's start waits after tryInitTTNet. */
    public static void setDelayTime(int delayMs) {
        sDelayTime = delayMs;
    }

    public static void tryInitTTNet(Context context, Application application, NetworkParams.ApiProcessHook apiHook,
                                    NetworkParams.MonitorProcessHook monitorHook, Object extra, boolean isMainProcess) {
        if (apiHook != null) {
            apiHook.onTryInit();
        }
    }
}
