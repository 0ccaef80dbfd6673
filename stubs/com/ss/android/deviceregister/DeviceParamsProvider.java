// Stand-in for the device register SDK's DeviceParamsProvider (outside SDK, not served): the stored registration values,
// in the SharedPreferences files that AppLogConstants names.
package com.ss.android.deviceregister;

import android.content.Context;
import android.content.SharedPreferences;

import com.ss.android.deviceregister.base.AppLogConstants;
import com.ss.android.deviceregister.core.cache.IDeviceRegisterParameter;

public class DeviceParamsProvider implements IDeviceRegisterParameter {
    private final SharedPreferences mMain;
    private final SharedPreferences mParams;

    public DeviceParamsProvider(Context context) {
        mMain = context.getSharedPreferences(AppLogConstants.getSPName(), Context.MODE_PRIVATE);
        mParams = context.getSharedPreferences(AppLogConstants.getDeviceParamsSpName(), Context.MODE_PRIVATE);
    }

    @Override
    public String getDeviceId() {
        return mMain.getString("device_id", "");
    }

    @Override
    public void clear(String key) {
        mMain.edit().remove(key).apply();
        mParams.edit().remove(key).apply();
    }

    public void clearDidAndIid(Context context, String reason) {
        clear("device_id");
        clear("install_id");
    }
}
