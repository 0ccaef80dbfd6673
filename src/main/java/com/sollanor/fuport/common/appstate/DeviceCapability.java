/*
 * Caches one switch state behind a lock. The first call to isSwitchEnabled does a settings read,
 * then fixes the switch to false and marks it initialised, so every call returns false and logs
 * that value.
 */
package com.sollanor.fuport.common.appstate;

import com.sollanor.fuport.common.storage.SettingsStore;
import com.lemon.faceu.sdk.utils.Logger;

/**
 * 开关状态缓存
 */
public class DeviceCapability {
    private static final String TAG = "b";
    private static final Object mLock = new Object();

    private static boolean switcherOn = false;
    private static boolean switcherInitialized = false;

    /**
     * 开关判断
     * @return 是否
     */
    public static boolean isSwitchEnabled() {

        synchronized (mLock) {

            // 读取的值不参与判断，开关固定关闭
            if (!switcherInitialized) {
                    SettingsStore.CameraPrefs.INSTANCE.getInt(66, 0);
                    switcherOn = false;
                    switcherInitialized = true;
            }

            Logger.i(TAG, "switcher:" + switcherOn);
            return switcherOn;
        }
    }

}
