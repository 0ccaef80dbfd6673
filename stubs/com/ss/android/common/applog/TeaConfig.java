// Stand-in for the analytics SDK's TeaConfig (outside SDK, not served): what TeaAgent.init gets.
package com.ss.android.common.applog;

import android.content.Context;
import android.os.Bundle;

import com.ss.android.common.AppContext;

public class TeaConfig {
    final Context context;
    final AppContext appContext;
    final UrlConfig urlConfig;
    final AppLog.ILogEncryptConfig encryptConfig;
    final Bundle customerHeader;

    TeaConfig(TeaConfigBuilder builder) {
        context = builder.context;
        appContext = builder.appContext;
        urlConfig = builder.urlConfig;
        encryptConfig = builder.encryptConfig;
        customerHeader = builder.customerHeader;
    }
}
