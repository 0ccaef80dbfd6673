/*
 * A static entry point with no instances; init runs StartupHelper's global config task each time
 * it is called.
 */
package com.sollanor.fuport.launch.deferred;

import com.sollanor.fuport.core.StartupHelper;

/**
 * Start-up work left to LaunchInitManager's later pool task ("fu-later-init"): StartupHelper's
 * global config request, which nothing else on the app's start runs.
 */
public final class DeferredInitializer {

    private DeferredInitializer() {
    }

    public static void init() {
        // run() is a plain call here, so the task starts on the caller's thread.
        new StartupHelper.GlobalConfigTask(new StartupHelper()).run();
    }
}
