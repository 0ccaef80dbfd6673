/*
 * Lazily created singleton that keeps the PushDependencies.config value read when InstanceHolder
 * is first accessed; enablePush calls setDebug(true) on that value.
 */
package com.lm.components.push.manager;

import com.lm.components.push.config.PushContext;
import com.lm.components.push.depend.PushDependencies;

public final class PushController {
    private PushContext pushEnabler;

    public static final class InstanceHolder {
        public static PushController instance = new PushController();
    }

    private PushController() {
        this.pushEnabler = PushDependencies.config;
    }

    public final void enablePush() {
        pushEnabler.setDebug(true);
    }

}
