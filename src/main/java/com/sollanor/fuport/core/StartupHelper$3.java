package com.sollanor.fuport.core;

import android.os.MessageQueue;

/**
 * Returning false removes this handler after its first idle callback.
 */
public final class StartupHelper$3 implements MessageQueue.IdleHandler {
    final StartupHelper helper;

    public StartupHelper$3(StartupHelper helper) {
        this.helper = helper;
    }

    @Override
    public final boolean queueIdle() {
        return false;
    }
}
