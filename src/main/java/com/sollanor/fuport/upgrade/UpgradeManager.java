/*
 * Shared state for the upgrade flow: the info manager, the file and dialog controller, the config,
 * the main-thread handler and the initialized flag that ActivityResumeCallback reads.
 */
package com.sollanor.fuport.upgrade;

import android.os.Handler;

public final class UpgradeManager {

    private final String TAG = "UpgradeManager";

    public UpgradeInfoManager upgradeInfoManager;
    public UpgradeFileManager dialogController;
    public UpgradeConfig config;
    public Handler handler;
    boolean initialized;

    public UpgradeManager() {
        initialized = false;
    }

    /**
     * The holder creates the single instance when it is first accessed.
     */
    public static final class SingletonHolder {
        public static final UpgradeManager instance = new UpgradeManager();
    }
}
