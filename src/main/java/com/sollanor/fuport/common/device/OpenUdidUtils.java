/*
 * Static helpers for device and locale information: language, country, channel, notification
 * permission and device identifiers. The channel, the location debug flag and the device id are
 * cached in static fields after their first lookup. setDeviceId and setInstallId also copy their
 * value into SettingsStore, storing an empty string for null. getAppLanguage and getLocation use
 * FuCore's app context, so FuCore.init must have run first.
 */
package com.sollanor.fuport.common.device;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.app.NotificationManagerCompat;

import com.sollanor.fuport.common.appstate.FuCore;
import com.sollanor.fuport.common.storage.SettingsStore;
import com.sollanor.fuport.common.utlis.ChannelUtils;
import com.sollanor.fuport.contants.AssistProviderReader;
import com.lemon.faceu.sdk.utils.Logger;
import com.lm.components.utils.CountryCodeUtils;

import java.util.Locale;
import java.util.UUID;

/**
 *
 * 设备相关信息工具类
 */
public final class OpenUdidUtils {

    /**
     * The sentinel "unknown_" means the provider has not been queried yet; after the first
     * getLocation call the field holds whatever the query returned.
     */
    private static String debugLocationFlag = "unknown_";

    private static String cachedChannel = "";
    private static String deviceId;
    private static String installId;

    /**
     * Codes that getAppLanguage returns unchanged; any other language becomes "en".
     */
    private static final String[] supportedLanguages = new String[] {"zh", "en", "ja", "ko", "vi", "th", "id"};

    public static void setDeviceId(String id) {
        deviceId = id;
        SettingsStore.CameraPrefs.INSTANCE.setString("sys_info_cache_device_id", deviceId == null ? "" : deviceId);
    }

    public static void setInstallId(String id) {
        installId = id;
        SettingsStore.CameraPrefs.INSTANCE.setString("sys_info_cache_install_id", installId == null ? "" : installId);
    }

    /**
     * Device language and local
     * @return local string
     */
    public static String getLocale() {
        Locale locale = Locale.getDefault();
        // Joins language and country: an English default locale in the US gives "en_US", and a
        // locale with no country gives "en_".
        return locale.getLanguage() + "_" +locale.getCountry();
    }

    /**
     * 获取渠道号
     * @param ctx Context
     * @return 渠道号
     */
    public static String getChannel(Context ctx){
        // An empty result from ChannelUtils is not cached, so the lookup repeats on each call
        // until it returns a value.
        if (!TextUtils.isEmpty(cachedChannel)) {
            return cachedChannel;
        }

        cachedChannel = ChannelUtils.getChannel(ctx);

        return cachedChannel;
    }


    public static boolean hasNotificationPermission(Context context) {
        boolean result = false;
        // Any Throwable from the lookup is logged and treated as no permission.
        try {
            NotificationManagerCompat manager = NotificationManagerCompat.from(context);
            result = manager.areNotificationsEnabled();
        } catch (Throwable t) {
            Logger.e("DeviceInfo", "error at haveNotifyPermission : " + t.getMessage());
        }

        return result;
    }

    /**
     * 获取当前选择的语言
     * @return 当前选择的语言
     */
    public static String getAppLanguage() {
        // Checks run in order. Java's older code "in" is reported as "id", a locale string
        // containing zh_CN gives "zh", supported codes are returned as listed, and everything else
        // gives "en", so French yields "en".
        String lang = FuCore.getAppContext().getResources().getConfiguration().locale.getLanguage();
        if ("in".equals(lang)) {
            return "id";
        }

        if (FuCore.getAppContext().getResources().getConfiguration().locale.toString().contains("zh_CN")) {
            return "zh";
        }

        for (String language : supportedLanguages ) {
            if (language.equalsIgnoreCase(lang)) {
                return language;
            }
        }

        return "en";
    }

    /**
     * 获取当前选择的地区地址
     * @return 当前选择的地区地址
     */
    public static String getLocation() {
        // The provider is queried only while the flag still holds the sentinel; only the exact
        // value "true" switches to the default locale's country.
        if ("unknown_".equals(debugLocationFlag)) {
            debugLocationFlag = AssistProviderReader.queryProvider(FuCore.getAppContext(), "beauty_pref_location_base_language_config");
        }

        String location;
        if ("true".equals(debugLocationFlag)) {
            location = Locale.getDefault().getCountry();
            Logger.i("DeviceInfo", "Debug local:" + location);
        } else {
            // The normal path uses the CountryCodeUtils country code, or the default locale's
            // country when that is empty; nothing is cached here.
            location = CountryCodeUtils.getCountryCode();

            if (TextUtils.isEmpty(location)) {
                location = Locale.getDefault().getCountry();
            }
        }

        return location;
    }

    /**
     * The device's ANDROID_ID; where it is missing or the well-known value shared by many old
     * devices, a random id of the same form. Callers keep the result, so it is made once.
     */
    public static String getOpenUdid(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A new random id is made on every call that takes this branch, so repeated calls then
        // return different values.
        if (TextUtils.isEmpty(id) || "9774d56d682e549c".equals(id)) {
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        }
        return id;
    }

    /**
     * 获取设备ID
     * @return 设备ID
     */
    public static String getDeviceId() {
        // A value set through setDeviceId, or one derived earlier, is returned first; otherwise an
        // id is derived below and cached in deviceId.
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }
        // The seed is "35" followed by the last digit of the length of each of thirteen Build
        // fields; a MODEL of length 12, for example, adds "2".
        String ID = "35" + Build.BOARD.length()%10 +Build.BRAND.length()%10
                + Build.CPU_ABI.length()%10 + Build.DEVICE.length()%10
                + Build.DISPLAY.length()%10 + Build.HOST.length()%10
                + Build.ID.length()%10 + Build.MANUFACTURER.length()%10
                + Build.MODEL.length()%10 + Build.PRODUCT.length()%10
                + Build.TAGS.length()%10 + Build.TYPE.length()%10
                + Build.USER.length()%10 ;
        String serial;
        try {
            // SERIAL is read by reflection. If that fails, the fixed string "serial" is used
            // instead, and the UUID is built from the seed's hash and that string's hash.
            serial = Build.class.getField("SERIAL").get(null).toString();
            return deviceId = new UUID(ID.hashCode(), serial.hashCode()).toString();
        } catch (Exception e) {
            serial = "serial";
        }
        return deviceId = new UUID(ID.hashCode(), serial.hashCode()).toString();
    }

}
