/*
 * Static helpers for the app upgrade flow. They decide whether a response forces an update, launch
 * the force or normal upgrade activities from server JSON, install a downloaded APK after an MD5
 * match, and reset stored upgrade settings. The static fields downloading and listener are read
 * and cleared by AppUpgradeDownloadListener, so a caller sets listener before each download
 * starts. Stored state lives in SettingsStore under integer keys, and clearUpgradeRecord resets
 * those keys together with the upgrade directory.
 */
package com.sollanor.fuport.upgrade;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.sollanor.fuport.common.appstate.FuCore;
import com.sollanor.fuport.common.storage.SettingsStore;
import com.sollanor.fuport.contants.Constants;
import com.sollanor.fuport.upgrade.force.ForceUpgradeActivity;
import com.sollanor.fuport.upgrade.normal.NormalUpgradeActivity;
import com.lemon.faceu.sdk.utils.Logger;
import com.lm.components.utils.DirUtils;
import com.lm.components.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public final class AppUpgradeUtils {
    private static final String TAG = "AppUpgradeUtils";
    public static UpgradeHandler downloadHandler = null;
    private static boolean pendingFlag = false;
    /**
     * AppUpgradeDownloadListener sets this back to false when a download ends, whether it succeeds
     * or fails.
     */
    public static AtomicBoolean downloading = new AtomicBoolean(false);
    /**
     * Holds one listener at a time, and AppUpgradeDownloadListener nulls it when the download
     * finishes, so it has to be set again for every download.
     */
    public static UpgradeListener listener = null;

    /**
     * Only warnType 2 counts as forced, and a null response is never forced.
     */
    public static boolean isForceUpdate(UpgradeResponse upgradeResponse) {
        if (upgradeResponse == null) {
            return false;
        }

        int version = upgradeResponse.warnType;
        if (version == 2) {
            return true;
        }
        return false;
    }

    public static boolean showForceUpdate(Context context, JSONObject jSONObject) {
        if (jSONObject != null) {
            int forceUpdatePower;
            String picUrl;
            String downloadUrl;
            int clearToken;
            try {
                // Every key is required: JSONObject.getString throws on a missing key, and the
                // catch turns that into false without launching anything.
                forceUpdatePower = DirUtils.parseIntOrDefault(jSONObject.getString("power"), 0);
                picUrl = jSONObject.getString("picurl");
                downloadUrl = jSONObject.getString("downloadurl");
                clearToken = DirUtils.parseIntOrDefault(jSONObject.getString("cleartoken"), 0);
            } catch (Exception e) {
                Logger.e(TAG, "get force update info faild, " + e.getMessage());
                return false;
            }

            // The activity starts only when power is exactly 1 and the app is in the foreground.
            // For example, power 0 or an app in the background returns false even when the URLs
            // are valid.
            if (forceUpdatePower != 1 || !FuCore.getInstance().isAppForeground()) {
                return false;
            } else {
                Intent i = new Intent(context, ForceUpgradeActivity.class);
                i.putExtra("pic_url", picUrl);
                i.putExtra("downloadurl", downloadUrl);
                i.putExtra("cleartoken", clearToken);
                // NEW_TASK is required to start an activity from a context that is not an
                // Activity.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
                return true;
            }
        } else {
            Logger.e(TAG, "have update, but can't get update obj");
        }

        return false;
    }

    /** Opens the normal upgrade prompt when the global config's upgrade names a newer version than the app's. */
    public static boolean showNormalUpdate(Context context, JSONObject upgradeObj) {
        // The prompt opens only when the parsed server version is strictly greater than the parsed
        // app version name, so equal versions return false.
        if (upgradeObj == null || !FuCore.getInstance().isAppForeground()
                || UpgradeInfoManager.parseVersionCode(upgradeObj.optString("version")) <= UpgradeInfoManager.parseVersionCode(FuCore.getInstance().getVersionName())) {
            return false;
        }
        Intent i = new Intent(context, NormalUpgradeActivity.class);
        i.putExtra("APP_UPGRADE_ARG", upgradeObj.toString());
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
        return true;
    }

    public static void installApk(boolean isAppOnForeground, String path, String webMd5) {
        if (!isAppOnForeground) {
            Logger.d(TAG, "isAppOnForeground!!!");
            return;
        }

        if ((TextUtils.isEmpty(path)) || (TextUtils.isEmpty(webMd5))) {
            Logger.i(TAG, "upgrade failure because apk or md5 is null!");
            return;
        }
        // Installation requires an exact, case-sensitive match between the local file hash and
        // webMd5, and an empty local hash never matches.
        String localMd5 = FileUtils.getFileMd5(path);
        if (!TextUtils.isEmpty(localMd5) && (TextUtils.equals(localMd5, webMd5))) {
            Logger.d(TAG, "apk md5 check success md5 =%s ", localMd5);
            Intent installIntent = new Intent("android.intent.action.VIEW");
            installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                //判断版本大于等于7.0
                Uri ur = FileProvider.getUriForFile(FuCore.getContext(),
                        "com.elrivik.sweetface.provider",
                        new File(path));
                installIntent.setDataAndType(ur, "");
            } else {
                installIntent.setDataAndType(Uri.fromFile(new File(path)), "");
            }
            // The read grant lets the installer open the content URI.
            installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            FuCore.getContext().startActivity(installIntent);
        } else {
            Logger.d(TAG, "apk md5 check failure !!!" + path);
            Logger.d(TAG, "webmd5 = %s,localMd5 = %s", webMd5, localMd5);
            // A mismatch deletes the whole UPGRADE_DIR, not just this file, so the next attempt
            // has to download again.
            FileUtils.safeDeleteFileOrDir(Constants.UPGRADE_DIR);
        }
    }

    private static void resetForceUpdateState() {
        int state = 0;
        Logger.d(TAG, "update force update state =%d", state);
        SettingsStore.getInstance().setInt(38, state);
    }

    public static void setUpgradeState(final int state) {
        SettingsStore.getInstance().setInt(42, state);
    }

    public static void setDialogShowType(int dialogShowType) {
        Logger.d(TAG, "set upgrade dialog show type = %d", dialogShowType);
        SettingsStore.getInstance().setInt(41, dialogShowType);
    }

    /**
     * Runs only when the "data" preferences hold is_old equal to "1". It then deletes the upgrade
     * directory, clears the saved APK path, and zeroes SettingsStore keys 38, 40, 41 and 42.
     */
    public static void clearUpgradeRecord() {
        SharedPreferences sp = FuCore.getContext().getSharedPreferences("data", Context.MODE_MULTI_PROCESS);
        String flag = sp.getString("is_old", "");
        if (TextUtils.equals("1", flag)) {
            Logger.d(TAG, "clear upgrade record!");

            FileUtils.safeDeleteFileOrDir(Constants.UPGRADE_DIR);
            resetForceUpdateState();
            saveApkPath("");
            SettingsStore.getInstance().setLong(40, 0L);
            SettingsStore.getInstance().setInt(41, 0);
            setUpgradeState(0);
        }
    }

    /**
     * Builds UPGRADE_DIR/faceu_<version>.apk; for example, version 5.2.0 gives
     * UPGRADE_DIR/faceu_5.2.0.apk. It returns an empty string when the JSON doesn't parse, the
     * version is missing, or a version such as ../x would resolve outside the directory.
     */
    public static String getApkPath(String json) {
        UpgradeResponse up = new UpgradeResponse();
        up.parse(json);
        String fileName = "";
        if (!TextUtils.isEmpty(up.version)) {
            fileName = Constants.UPGRADE_DIR + "/" + "faceu" + "_" + up.version + ".apk";
            if (!isInsideUpgradeDir(fileName)) {
                Logger.e(TAG, "apk path is outside upgrade dir, version = " + up.version);
                fileName = "";
            }
        }
        return fileName;
    }

    /**
     * Compares canonical paths, which resolve .. and symlinks. The trailing separator keeps a
     * sibling such as upgrade2 from matching a base of upgrade, and an IOException counts as
     * outside.
     */
    private static boolean isInsideUpgradeDir(String path) {
        try {
            String base = new File(Constants.UPGRADE_DIR).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private static void saveApkPath(String path) {
        SettingsStore.getInstance().setString(39, path);
    }

    /**
     * Within AppUpgradeDownloadListener, onFinished runs once per download, followed on success by
     * onProgress(1.0f).
     */
    public interface UpgradeListener {
        void onProgress(float percent);

        void onFinished(boolean success);
    }
}
