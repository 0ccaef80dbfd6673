/*
 * Holds the enable flag, true by default, which parseSettings overwrites from is_enable; a missing
 * key yields true and a null object changes nothing.
 */
package com.bytedance.android.ad.adtracker.setting;

import androidx.annotation.CallSuper;

import org.json.JSONObject;

public class BaseSetting {

    protected boolean isEnable = true;

    public final boolean isEnable() {
        return isEnable;
    }

    @CallSuper
    public void parseSettings(JSONObject settings) {
        if (settings == null) {
            return;
        }
        isEnable = settings.optBoolean("is_enable", true);
    }

}
