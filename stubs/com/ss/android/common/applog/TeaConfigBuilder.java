// Stand-in for the analytics SDK's TeaConfigBuilder (outside SDK, not served).
package com.ss.android.common.applog;

import android.content.Context;
import android.os.Bundle;

import com.ss.android.common.AppContext;

public class TeaConfigBuilder {
    final Context context;
    final AppContext appContext;
    final UrlConfig urlConfig;
    AppLog.ILogEncryptConfig encryptConfig;
    Bundle customerHeader;

    private TeaConfigBuilder(Context context, UrlConfig urlConfig, AppContext appContext) {
        this.context = context;
        this.urlConfig = urlConfig;
        this.appContext = appContext;
    }

    public static TeaConfigBuilder create(Context context, boolean autoActiveUser, UrlConfig urlConfig, AppContext appContext) {
        return new TeaConfigBuilder(context, urlConfig, appContext);
    }

    public TeaConfigBuilder setEncryptConfig(AppLog.ILogEncryptConfig encryptConfig) {
        this.encryptConfig = encryptConfig;
        return this;
    }

    public TeaConfigBuilder setCustomerHeader(Bundle customerHeader) {
        this.customerHeader = customerHeader;
        return this;
    }

    public TeaConfig build() {
        return new TeaConfig(this);
    }
}
