// Stand-in for the APM (Slardar) SDK's entry under its shortened name: init keeps the context and
// init config; start inits and starts each plugin module of the start config, then tells its
// start listener that the SDK is ready. Nothing is collected or uploaded.
package com.bytedance.apm;

import android.content.Context;

import com.bytedance.apm.config.b;
import com.bytedance.apm.config.d;
import com.bytedance.frameworks.apm.a;

public final class a_2 {
    static volatile b sInitConfig;
    static volatile d sStartConfig;

    private a_2() {
    }

    public static void a(Context context, b initConfig) {
        AppConfig.sContext = context.getApplicationContext();
        sInitConfig = initConfig;
    }

    public static void a(d startConfig) {
        sStartConfig = startConfig;
        for (a plugin : startConfig.plugins) {
            plugin.init(AppConfig.sContext);
            plugin.start();
        }
        if (startConfig.listener != null) {
            startConfig.listener.cg();
        }
    }
}
