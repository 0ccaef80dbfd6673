/*
 * Holds app-wide state in one FuCore instance that init creates, and the instance methods read the
 * preferences field that init sets. init sorts the launch by comparing the stored version name
 * with the current one. It records the result in public flags and in the "data" SharedPreferences,
 * then creates the app's directories and updates a few SettingsStore entries. Most getters load a
 * value from preferences or from a device lookup into a field on first use and return the cached
 * field after that. The remaining setters and getters read or write preference keys directly.
 */
package com.sollanor.fuport.common.appstate;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.sollanor.fuport.common.device.OpenUdidUtils;
import com.sollanor.fuport.common.notify.NotifyHelper;
import com.sollanor.fuport.common.storage.SettingsStore;
import com.sollanor.fuport.contants.Constants;
import com.lemon.faceu.sdk.utils.Logger;
import com.lm.components.utils.DirUtils;

import java.io.File;

public final class FuCore {
    public boolean featureEnabled = true;
    private boolean unusedFlagA = false;
    private boolean introShown = false;

    public boolean defaultFlagA = true;
    private String appLanguageCache = "";

    /** 平台类型*/
    private int mPlatform = -1;

    /** 应用版本号相关*/
    private String locationCache = "";
    private String versionName = null;
    private String sysVersion = null;

    /** 新老用户相关*/
    private int userState = -1;
    public boolean appForeground = false;
    private String legacyValue = "";
    private String lastVersionName = "";

    /** 对外暴露字段*/
    public boolean upgraded;
    public boolean isNewUser = false;
    public boolean upgradedFromOld = false;
    public boolean sameVersionUser = false;
    public boolean unusedFlagB = false;
    private boolean visibleFlag;
    /** Set once the remote settings have been fetched again. */
    public boolean settingsRefreshed = false;
    /** Whether the beauty panel reacts to body detection; nothing in the app turns it off. */
    public boolean bodyDetectEnabled = true;
    /** Whether the front camera's screen light is on, so the camera page lifts the brightness. */
    public boolean screenLightEnabled = false;
    /**
     * One shared Config object, created when the class loads and not by init, so it can be read
     * before any FuCore instance exists.
     */
    public static final Config config = new Config();

    /** Device features that the effect code asks about. */
    public static final class Config {
        /** The face style choices (FaceStyleLayout) are shown on every device. */
        public boolean supportFaceStyles = true;
    }

    /** 全局变量*/
    public static FuCore instance;
    /**
     * Set only by init; getAppContext, getContext and the static directory getters depend on it,
     * so they need init to have run first.
     */
    public static Context mContext;

    private NotifyHelper statsHelper;
    public SharedPreferences preferences;

    public final boolean isScreenLightEnabled() {
        return screenLightEnabled;
    }

    public final boolean isFeatureEnabled() {
        return featureEnabled;
    }

    public final void disableFeature(boolean disable) {
        // 无论参数如何都会关闭
        featureEnabled = false;
    }

    public static void init(Context ctx) {
        instance = new FuCore();
        mContext = ctx;

        // MODE_MULTI_PROCESS asks the framework to check for changes made by other processes when
        // the file is fetched.
        instance.preferences = ctx.getSharedPreferences("data", Context.MODE_MULTI_PROCESS);
        instance.mPlatform = 0;
        SharedPreferences.Editor editor = instance.preferences.edit();

        if ((instance.getVersionName() == null) || instance.getVersionName().equals("5.5.4")) {
            instance.upgraded = false;
        } else {
            // Only an upgrade keeps the previous version name; it is copied into SettingsStore
            // near the end of init.
            instance.lastVersionName = instance.getVersionName();
            instance.upgraded = true;
        }

        // Three outcomes, stored as is_old: a new install writes "0", the same version "2", and an
        // upgrade "1". For example, a stored "5.5.3" takes the last branch, sets upgradedFromOld
        // and records the old version code.
        if (instance.getVersionName() == null) {
            instance.isNewUser = true;
            editor.putString("is_old", "0");
            // 新老用户标志
            editor.putLong("first_install_time", System.currentTimeMillis());  //new user检测
            editor.putLong("new_user_enter_time", System.currentTimeMillis());  //new user检测
            editor.putInt("user_first_install_app_version", Constants.APP_VERSION_CODE);
        } else {
            if (instance.getVersionName().equals("5.5.4")) {
                instance.sameVersionUser = true;
                editor.putString("is_old", "2");
            } else {
                instance.upgradedFromOld = true;
                editor.putString("is_old", "1");
                editor.putBoolean("clear_upgrade_tag", true);
                // This still reads the current_version_code written by the previous run, because
                // the new value is only put into this editor below and the editor has not been
                // applied yet.
                editor.putInt("old_version_code", instance.getCurrentVersionCode());
            }
        }

        editor.putInt("current_version_code", Constants.APP_VERSION_CODE);
        // From here on the cached version name is the current one, so later getVersionName calls
        // no longer return the previous run's value.
        instance.versionName = "5.5.4";
        instance.sysVersion = android.os.Build.VERSION.SDK;

        editor.putInt("pf", instance.mPlatform);
        editor.putString("vr", instance.versionName);
        editor.putString("sysvr", instance.sysVersion);
        editor.apply();

        DirUtils.ensureDirectory(Constants.APP_DIR, true);
        DirUtils.ensureDirectory(Constants.TMP_DIR, false);
        DirUtils.ensureDirectory(Constants.DOWNLOAD_DIR, false);

        DirUtils.ensureDirectory(Constants.APP_ROOT_DIR, false);
        DirUtils.ensureDirectory(Constants.CRASH_DIR, false);
        DirUtils.ensureDirectory(Constants.DUMP_DIR, false);
        DirUtils.ensureDirectory(Constants.VOLATILE_CACHE_DIR, false);
        DirUtils.ensureDirectory(Constants.DOWNLOAD_TEMP_DIR, false);
        DirUtils.ensureDirectory(Constants.SPREAD_DIR, false);
        DirUtils.ensureDirectory(Constants.AUDIO_DIR, false);
        DirUtils.ensureDirectory(Constants.RES_UNLIMIT_DIR, false);
        DirUtils.ensureDirectory(Constants.ONEOFF_LIMIT_DIR, false);
        DirUtils.ensureDirectory(Constants.COMMON_LIMIT_DIR, false);
        DirUtils.ensureDirectory(Constants.THUMB_PHOTO_DIR, false);
        DirUtils.ensureDirectory(Constants.FILTER_DIR, false);
        DirUtils.ensureDirectory(Constants.GRID_CACHE_DIR, false);
        DirUtils.ensureDirectory(Constants.FS_RES_DIR, false);

        if (instance.isNewUser) {
            // isVersionRecord is true when nothing is stored under key 37 yet, so the first
            // installed version is recorded once and an existing value is left as it is.
            boolean isVersionRecord = TextUtils.isEmpty(SettingsStore.CameraPrefs.INSTANCE.getString(37));

            if (isVersionRecord) {
                SettingsStore.CameraPrefs.INSTANCE.setString(37, "5.5.4");
            }
        }

        if(!TextUtils.isEmpty(instance.lastVersionName)) {
            SettingsStore.CameraPrefs.INSTANCE.setString("sys_last_version_name", instance.lastVersionName);
        }

        // An upgrade launch resets the long stored under key 3 to 0.
        if (instance.upgraded) {
            SettingsStore.CameraPrefs.INSTANCE.setLong(3, 0L);
        }

        Constants.LOG_DIR = mContext.getFilesDir().getAbsolutePath() + File.separator + "logs";

    }

    public static boolean isInitialized() {
        return instance != null;
    }

    public static FuCore getInstance() {
        return instance;
    }

    public static FuCore getCore() {
        return instance;
    }

    public static Context getContext() {
        return mContext;
    }

    /**
     * Loads "vr" from preferences on first use; if the stored value is null, nothing is cached and
     * later calls read preferences again.
     */
    public final String getVersionName() {
        if (versionName == null) {
            versionName = preferences.getString("vr", null);
        }

        return versionName;
    }

    /**
     * Order: the cached value, then a saved "lan_setting", then the system language from
     * OpenUdidUtils.getAppLanguage. An empty saved setting falls through, and because that lookup
     * always returns a code, later calls return the cache.
     */
    public final String getAppLanguage() {
        if (TextUtils.isEmpty(appLanguageCache) && preferences.contains("lan_setting")) {
            appLanguageCache = preferences.getString("lan_setting", "");
        }

        if (TextUtils.isEmpty(appLanguageCache)) {
            appLanguageCache = OpenUdidUtils.getAppLanguage();
        }

        return appLanguageCache;
    }

    /**
     * The same pattern with the "loc" key, falling back to OpenUdidUtils.getLocation; if both are
     * empty, the lookup runs again on the next call.
     */
    public final String getLocation() {
        if (TextUtils.isEmpty(locationCache)) {
            String location = preferences.getString("loc", "");
            locationCache = location;
        }

        if (TextUtils.isEmpty(locationCache)) {
            locationCache = OpenUdidUtils.getLocation();
        }

        return locationCache;
    }

    /**
     * -1 means not loaded yet; after init mPlatform is already 0, so the preference read happens
     * only while it is still -1.
     */
    public final int getPlatform() {
        if (mPlatform == -1) {
            mPlatform = preferences.getInt("pf", -1);
        }

        return mPlatform;
    }

    /**
     * Reads user_state once into userState. When it is 0, the method stores 1 but leaves the field
     * at 0, so every call in that process returns false and only a later process reads 1 and
     * returns true.
     */
    public final boolean checkNewUserAndMark() {
        final String NEW_USER = "user_state";

        if (userState == -1) {
            userState = preferences.getInt(NEW_USER, 0);
        }

        if (userState == 0) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt(NEW_USER, 1);
            editor.apply();
        }

        Logger.d("FuCore", "is new user: " + userState);
        return userState == 1;
    }

    public final boolean isUpgraded() {
        return upgraded;
    }

    public final boolean isAppForeground() {
        return appForeground;
    }

    public final NotifyHelper getStats() {
        if (statsHelper == null) {
            statsHelper = new NotifyHelper();
        }

        return statsHelper;
    }

    public final boolean isNewUser() {
        return isNewUser;
    }

    /**
     * Both default to the build's APP_VERSION_CODE when the key is missing; old_version_code, for
     * example, is only written on an upgrade launch.
     */
    public final int getCurrentVersionCode() {
        return preferences.getInt("current_version_code", Constants.APP_VERSION_CODE);
    }

    public final int getOldVersionCode() {
        return preferences.getInt("old_version_code", Constants.APP_VERSION_CODE);
    }

    public final boolean isUpgradeTagCleared() {
        return preferences.getBoolean("clear_upgrade_tag", false);
    }

    @Deprecated
    public final String getLegacyValue() {
        if (legacyValue == null) {
            return "";
        }

        return legacyValue;
    }

    public final boolean isIntroShown() {
        return introShown;
    }

    public final void markIntroShown() {
        introShown = true;
    }

    public final void setDenoisingSwitch(boolean isOpen) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("denoising_switcher", isOpen);
        editor.apply();
    }

    public final boolean isDenoisingOn() {
        return preferences.getBoolean("denoising_switcher", false);
    }

    /**
     * These directory getters build paths under the app's internal files directory from mContext.
     */
    public static String getShareDir() {
        return mContext.getFilesDir() + "/pires/share";
    }

    public static String getExposureDir() {
        return mContext.getFilesDir() + "/exposure";
    }

    public static String getBlurzoomDir() {
        return mContext.getFilesDir() + "/blurzoom_android";
    }

    public final void setLastShareTipsTime(String lastShareTipsTime) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("last_share_tips_show_time", lastShareTipsTime);
        editor.apply();
    }

    public final String getLastShareTipsTime() {
        // Returns "-1,-1,-1" when no time has been saved.
        return preferences.getString("last_share_tips_show_time", "-1,-1,-1");
    }

    public final boolean isStaticStickerDataExists() {
        return preferences.getBoolean("is_static_sticker_data_exists", false);
    }

    public final boolean isSurveyPageClicked() {
        return preferences.getBoolean("is_survey_page_clicked", false);
    }

    public final long getNewUserEnterTime() {
        return preferences.getLong("new_user_enter_time", 0);
    }

    public final void setIsOld(String isOld) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("is_old", isOld);
        editor.apply();
    }

    /**
     * Maps the stored phone_end value: 4 gives "high", 2 gives "middle", and anything else,
     * including the default 1 when unset, gives "low". isHighEnd and isLowEnd compare against
     * these strings, so "middle" makes both false.
     */
    public final String getPhoneLevel() {
        int state = preferences.getInt("phone_end", 1);
        if (state == 4) {
            return "high";
        } else if (state == 2) {
            return "middle";
        } else {
            return "low";
        }
    }

    public final boolean isHighEnd() {
        return getPhoneLevel().equals("high");
    }

    public final boolean isLowEnd() {
        return getPhoneLevel().equals("low");
    }

    public final void setVisibleFlag(boolean visibleFlag) {
        this.visibleFlag = visibleFlag;
    }

    public final boolean getVisibleFlag() {
        return visibleFlag;
    }

    public static Context getAppContext() {
        return mContext;
    }




}
