/*
 * Sets the shared UpgradeManager's initialized flag, which lets ActivityResumeCallback start
 * upgrade checks.
 */
package com.sollanor.fuport.upgrade;

public final class InitializedRunnable implements Runnable {

    final UpgradeManager manager;

    public InitializedRunnable(UpgradeManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        manager.initialized = true;
    }
}
