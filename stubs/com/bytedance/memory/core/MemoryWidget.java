// Stand-in for the memory monitor's entry: its context is the APM SDK's (AppConfig.sContext).
package com.bytedance.memory.core;

import android.content.Context;

import com.bytedance.apm.AppConfig;

public final class MemoryWidget {
    private static final MemoryWidget INSTANCE = new MemoryWidget();

    private MemoryWidget() {
    }

    public static MemoryWidget getInstance() {
        return INSTANCE;
    }

    public Context getContext() {
        return AppConfig.sContext;
    }
}
