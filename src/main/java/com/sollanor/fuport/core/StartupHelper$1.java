package com.sollanor.fuport.core;

/**
 * Starts the global config request with the same argument the event listener uses.
 */
public final class StartupHelper$1 implements Runnable {
    final StartupHelper helper;

    public StartupHelper$1(StartupHelper helper) {
        this.helper = helper;
    }

    @Override
    public final void run() {
        new HttpSceneGlobalConfig().start(775);
    }
}
