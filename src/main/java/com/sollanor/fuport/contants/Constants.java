/*
 * Builds the app's storage path table and version data once, in the static initializer, when the
 * class is first loaded. A root taken from external storage feeds a package data dir. A folder
 * name chosen by region then sets APP_DIR, which prefixes most working dirs, so each assignment
 * depends on the ones above it. The version string is packed into a bit-field VERSION_CODE, and
 * the remaining app identity fields get fixed starting values.
 */
package com.sollanor.fuport.contants;

import android.os.Environment;

import com.lm.components.utils.CountryCodeUtils;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class Constants {

    /**
     * These are source-retention markers: the compiler discards them, so they carry no data at
     * runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface AnCameraRatio {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface AnSessionTalkerType {
    }

    /**
     * This is a fixed literal, separate from the VERSION_CODE computed in the static block.
     */
    public static final int APP_VERSION_CODE = 5544;
    public static final String ROOT_DIR;
    public static final String DATA_DIR;
    public static final String DCIM_DIR;
    public static String CAMERA_ROOT_DIR;
    public static final String CAMERA_PHOTO_DIR;
    public static String APP_DIR;
    public static String APP_ROOT_DIR;
    public static final String TMP_DIR;
    public static final String DOWNLOAD_DIR;
    public static final String CRASH_DIR;
    public static String LOG_DIR;
    public static final String DUMP_DIR;
    public static final String DOWNLOAD_TEMP_DIR;
    public static final String AUDIO_DIR;
    public static final String RECOMMEND_AUDIO_DIR;
    public static final String FILTER_DIR;
    public static final String SPREAD_DIR;
    public static final String SHARE_DIR;
    public static final String RES_UNLIMIT_DIR;
    public static final String ONEOFF_LIMIT_DIR;
    public static final String COMMON_LIMIT_DIR;
    public static final String THUMB_PHOTO_DIR;
    public static final String VOLATILE_CACHE_DIR;
    public static final String VOLATILE_CACHE_DEPRECATE_DIR;
    public static final String MAYA_DIR;
    public static final String GRID_CACHE_DIR;
    public static final String COLL_TEMP_DIR;
    public static final String UPGRADE_DIR;
    public static final String FS_RES_DIR;
    public static final int VERSION_CODE;
    public static String CHANNEL;
    public static String APP_ID;
    public static String APP_NAME;
    public static String SESSION_TOKEN;
    public static String USER_ID;
    public static String HOME_SETTINGS_KEY;
    public static boolean FEATURE_ENABLED;
    /** Effect and template packages go to the app's private dir when true, else under APP_DIR. */
    public static boolean USE_INTERNAL_STORAGE;

    static {
        // When storage is unmounted the root is empty, so DATA_DIR comes out as
        // "/Android/data/com.elrivik.sweetface" and every derived path starts at the filesystem
        // root.
        ROOT_DIR = getStorageRoot();
        DATA_DIR = ROOT_DIR + "/Android/data/com.elrivik.sweetface";
        DCIM_DIR = ROOT_DIR + "/" + Environment.DIRECTORY_DCIM;
        CAMERA_ROOT_DIR = ROOT_DIR + "/相机";
        CAMERA_PHOTO_DIR = DCIM_DIR + "/Camera";
        // The region check picks one of two folder names; it must run before the dirs below, which
        // all build on APP_DIR.
        if (CountryCodeUtils.isJapan()) {
            APP_DIR = DATA_DIR + "/FiuFiu";
            APP_ROOT_DIR = ROOT_DIR + "/FiuFiu";
        } else {
            APP_DIR = DATA_DIR + "/FaceU";
            APP_ROOT_DIR = ROOT_DIR + "/FaceU";
        }

        TMP_DIR = APP_DIR + "/faceu_tmp";
        DOWNLOAD_DIR = APP_DIR + "/Download";
        CRASH_DIR = APP_DIR + "/crash";
        LOG_DIR = APP_DIR + "/logs";
        DUMP_DIR = APP_DIR + "/dmps";
        DOWNLOAD_TEMP_DIR = APP_DIR + "/download_temp";
        AUDIO_DIR = APP_DIR + "/audio";
        RECOMMEND_AUDIO_DIR = APP_DIR + "/recommend_audio";
        FILTER_DIR = APP_DIR + "/filter";
        SPREAD_DIR = APP_DIR + "/spread";
        SHARE_DIR = APP_DIR + "/Share";
        RES_UNLIMIT_DIR = APP_DIR + "/res_unlimit";
        ONEOFF_LIMIT_DIR = APP_DIR + "/oneoff_limit";
        COMMON_LIMIT_DIR = APP_DIR + "/common_limit";
        THUMB_PHOTO_DIR = APP_DIR + "/thumb_photo";
        // These three sit directly under DATA_DIR, so they are the same whichever region folder
        // was chosen.
        VOLATILE_CACHE_DIR = DATA_DIR + "/volatile_cache";
        VOLATILE_CACHE_DEPRECATE_DIR = DATA_DIR + "/volatile_cache_deprecate";
        MAYA_DIR = DATA_DIR + "/maya";
        GRID_CACHE_DIR = APP_DIR + "/grid_cache";
        COLL_TEMP_DIR = APP_DIR + "/coll_temp";
        UPGRADE_DIR = APP_DIR + "/upgrade";
        FS_RES_DIR = APP_DIR + "/fs_res";

        // The version must split into exactly three dot-separated numbers; otherwise the throw, or
        // parseInt on a non-number, aborts class initialization and Constants becomes unusable.
        String[] versionParts = "5.5.4".split("\\.");
        if (versionParts.length != 3) {
            throw new IllegalArgumentException("versionNameCode length must be 3,please check your root build.gradle");
        } else {
            int major = Integer.parseInt(versionParts[0]);
            int minor = Integer.parseInt(versionParts[1]);
            int patch = Integer.parseInt(versionParts[2]);
            // Layout: 0x1 | major (bits 20+) | minor (bits 12+) | patch
            int versionCode = 0;
            // 268435456 is bit 28. For 5.5.4: 0x10000000 | 0x500000 | 0x5000 | 4 = 0x10505004 =
            // 273698820. The fields stay apart only while patch < 4096, minor < 256 and major <
            // 256.
            versionCode |= 268435456;
            versionCode |= major << 20;
            versionCode |= minor << 12;
            versionCode |= patch;
            VERSION_CODE = versionCode;
            CHANNEL = "Release";
            APP_ID = "YOUR_APP_ID";
            APP_NAME = "faceu";
            SESSION_TOKEN = null;
            USER_ID = null;
            HOME_SETTINGS_KEY = "new_home_settings";
            FEATURE_ENABLED = true;
        }
    }

    /**
     * Returns the external storage path only when its state is "mounted". A failing state query
     * counts as unmounted, and in that case the result is an empty string.
     */
    private static String getStorageRoot() {
        boolean mounted = false;

        try {
            mounted = Environment.getExternalStorageState().equals("mounted");
        } catch (Throwable e) {
        }

        File storageDir = null;
        if (mounted) {
            storageDir = Environment.getExternalStorageDirectory();
        }

        if (storageDir != null) {
            return storageDir.toString();
        } else {
            return "";
        }
    }

    /**
     * This is also source-only, like the markers at the top of the class.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface AnChangeType {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface UniqueRequestCode {
    }
}
