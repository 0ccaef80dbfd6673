/*
 * Keeps the enable_af_ot switch in CameraPrefs. updateFromJson stores it as 1 or 0 from a JSON
 * settings string, and isAfOtEnabled reads it back, treating a missing value as 1, that is,
 * enabled.
 */
package com.sollanor.fuport.business.policy;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.sollanor.fuport.common.storage.SettingsStore;

/**
 * 策略管理器，目前只有 AF 开关策略
 */
public final class PolicyManager {

    private PolicyManager() {
    }

    public static boolean isAfOtEnabled(){
        int enabled = SettingsStore.CameraPrefs.INSTANCE.getInt("enable_af_ot", 1);
        return enabled == 1;
    }

    /**
     * Empty input returns at once, and any parse or storage exception is swallowed, so the value
     * already stored stays in effect.
     */
    public static void updateFromJson(String json){
        try {
            if (TextUtils.isEmpty(json)){
                return;
            }
            AfSettingsEntity entity = JSON.parseObject(json, AfSettingsEntity.class);
            boolean enableAf2 = entity.getEnable_af_ot();
            SettingsStore.CameraPrefs.INSTANCE.setInt("enable_af_ot", enableAf2?1:0);

        } catch (Exception e) {
        }
    }

    private static final class InstanceHolder {
        private static final PolicyManager INSTANCE = new PolicyManager();
    }

    public static PolicyManager getInstance() {
        return InstanceHolder.INSTANCE;
    }
}
