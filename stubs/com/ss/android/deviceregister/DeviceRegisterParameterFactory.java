// Stand-in for the device register SDK's DeviceRegisterParameterFactory (outside SDK, not served): the one
// parameter store, and the new-user-mode flag.
package com.ss.android.deviceregister;

import android.accounts.Account;
import android.content.Context;

import com.ss.android.deviceregister.base.AppLogConstants;
import com.ss.android.deviceregister.core.cache.IDeviceRegisterParameter;

public final class DeviceRegisterParameterFactory {
    private static volatile DeviceParamsProvider sProvider;
    private static volatile Account sAccount;

    private DeviceRegisterParameterFactory() {
    }

    public static IDeviceRegisterParameter getProvider(Context context) {
        if (sProvider == null) {
            synchronized (DeviceRegisterParameterFactory.class) {
                if (sProvider == null) {
                    sProvider = new DeviceParamsProvider(context.getApplicationContext());
                }
            }
        }
        return sProvider;
    }

    public static void setAccount(Context context, Account account) {
        sAccount = account;
    }

    public static void setNewUserMode(Context context, boolean newUserMode) {
        context.getSharedPreferences(AppLogConstants.getSPName(), Context.MODE_PRIVATE).edit()
                .putBoolean("new_user_mode", newUserMode).apply();
    }

    public static boolean isNewUserMode(Context context) {
        return context.getSharedPreferences(AppLogConstants.getSPName(), Context.MODE_PRIVATE)
                .getBoolean("new_user_mode", false);
    }
}
