/*
 * Writes a batch of user-state lines under the UserLog tag. They cover the upgrade flag, the
 * result of checkNewUserAndMark, the first and last version names, and the gender beauty setting.
 */
package com.sollanor.fuport.reserved.userlog;

import com.sollanor.fuport.common.appstate.FuCore;
import com.sollanor.fuport.common.storage.SettingsStore;
import com.lemon.faceu.sdk.utils.Logger;

public final class UserLogger {

    public static void logUserInfo() {
        Logger.i("UserLog", "idNewVersion:%b", FuCore.instance.upgraded);
        Logger.i("UserLog", "isOldUser:%b", FuCore.instance.checkNewUserAndMark());
        Logger.i("UserLog", "first version:%s", SettingsStore.CameraPrefs.INSTANCE.getString(37, ""));
        Logger.i("UserLog", "last version:%s", SettingsStore.CameraPrefs.INSTANCE.getString("sys_last_version_name", ""));
        // An unset value defaults to 1, so the setting counts as on unless some other value is
        // stored.
        boolean isGenderBeautyEnable = SettingsStore.CameraPrefs.INSTANCE.getInt("sys_is_gender_beauty_enable", 1) == 1;
        Logger.i("UserLog", "is open genderBeauty:%b", isGenderBeautyEnable);
    }
}
