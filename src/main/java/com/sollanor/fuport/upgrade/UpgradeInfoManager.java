/*
 * Holds the current upgrade info, caches it in private SharedPreferences and fetches it from the
 * upgrade server over OkHttp. The constructor restores the cached JSON unless it is more than two
 * days old or no newer than the installed build. It also resets the request timestamp so the first
 * check after startup is not throttled. canRequestUpgradeInfo gates requests on network, device id
 * and a one-hour interval; requestUpgradeInfo checks it again, records the request time, and
 * replaces the info and cache from a successful response. Reads and writes of the info are
 * synchronized on the instance because fetches run off the main thread.
 */
package com.sollanor.fuport.upgrade;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import com.sollanor.fuport.contants.UrlHostManagerV2;

import org.json.JSONObject;

public final class UpgradeInfoManager {
    private static final String TAG = "UpgradeInfoManager";

    private SharedPreferences mSp;

    private UpgradeConfig config;

    /**
     * When true, non-forced upgrades no longer show the dialog.
     */
    private boolean cancelledByUser;
    private UpgradeInfo upgradeInfo;

    public UpgradeInfoManager(UpgradeConfig config) {
        this.config = config;
        mSp = config.application.getSharedPreferences(TAG, Context.MODE_PRIVATE);

        long lastUpdateTime = mSp.getLong("last_update_time", 0);
        // Two days in milliseconds: 2*24*60*60*1000 = 172,800,000.
        long expiredTime = 2*24*60*60*1000L;
        long now = System.currentTimeMillis();
        // A zero timestamp means no fetch was ever recorded, so the cache is kept whatever its
        // age.
        if(lastUpdateTime > 0 && now - lastUpdateTime > expiredTime){
            UpgradeLog.info(TAG, "init the upgradeinfo but last update time is two day ago , last update time = " + lastUpdateTime);
            mSp.edit().remove("info").commit();
        }else{
            String info = mSp.getString("info", "");
            if(!TextUtils.isEmpty(info)){
                try {
                    upgradeInfo = UpgradeInfo.parse(new JSONObject(info));
                }catch (Throwable t){
                    UpgradeLog.error(TAG, "init the upgradeinfo error", t);
                }
                // This also clears the cache when parsing failed, since upgradeInfo is then null;
                // a cached version equal to or below the installed build, for example after the
                // app was updated, is dropped as well.
                if(!hasUpgradeAvailable()){
                    this.upgradeInfo = null;
                    mSp.edit().remove("info").commit();
                }
            }
        }

        // Clearing the request time lets the first check in each process run at once.
        mSp.edit().putLong("last_request_time", 0).commit();
    }

    synchronized public UpgradeInfo getUpgradeInfo() {
        return upgradeInfo;
    }

    synchronized public boolean hasUpgradeAvailable() {
        if(upgradeInfo == null){
            return false;
        }

        return upgradeInfo.realVersionCode > config.buildVersionCode;
    }

    synchronized boolean needShowUpgradeDialog(){
        if(upgradeInfo == null || upgradeInfo.realVersionName == null){
            UpgradeLog.info(TAG, "needShowUpgradeDialog false, for info is null");
            return false;
        }

        // Forced upgrades ignore both a user dismissal and a version the user disabled, but they
        // still need the tip version check below.
        if(!upgradeInfo.forceUpdate && cancelledByUser){
            UpgradeLog.info(TAG, "needShowUpgradeDialog false, for has cancelByUser");
            return false;
        }

        if(!upgradeInfo.forceUpdate && upgradeInfo.realVersionName.equals(mSp.getString("disable_show_dialog_by_user", ""))){
            UpgradeLog.info(TAG, "needShowUpgradeDialog false, for has diable this version = " + upgradeInfo.realVersionName);
            return false;
        }

        // The tip version must be strictly above the installed build: tip 120 with build 120 shows
        // no dialog.
        if(upgradeInfo.tipVersionCode <= config.buildVersionCode){
            UpgradeLog.info(TAG, String.format("needShowUpgradeDialog false, for tip_version_code(%s) is bigger local buildVersionCode(%s)", upgradeInfo.realVersionName, config.buildVersionCode));
            return false;
        }

        return true;
    }

    synchronized boolean isForceUpgrade(){
        return upgradeInfo != null && upgradeInfo.forceUpdate;
    }

    boolean canRequestUpgradeInfo(){
        if(!NetworkUtils.isNetworkAvailable(config.application)){
            UpgradeLog.debug(TAG, "requestUpgradeInfo, but netword is not available");
            return false;
        }

        if(TextUtils.isEmpty(config.getDeviceId())){
            UpgradeLog.debug(TAG, "requestUpgradeInfo, but deviceid is null");
            return false;
        }

        long lastRequestTime = mSp.getLong("last_request_time", 0);
        // This uses time elapsed since boot, unlike last_update_time, which is wall-clock time.
        long interval = SystemClock.elapsedRealtime() - lastRequestTime;
        // 60*60*1000 = 3,600,000 ms, so there is at most one request per hour; a stored time of
        // zero always passes.
        if(lastRequestTime != 0 && interval < 60*60*1000){
            UpgradeLog.debug(TAG, "requestUpgradeInfo, but interval = " + interval);
            return false;
        }

        return true;
    }

    void requestUpgradeInfo(){
        if(!canRequestUpgradeInfo()){
            return;
        }

        // The time is stored before the call, so a failed request still counts against the hourly
        // limit.
        mSp.edit().putLong("last_request_time", SystemClock.elapsedRealtime()).commit();
        StringBuilder builder = new StringBuilder(UrlHostManagerV2.upgradeInfoUrl);
        builder.append("?");
        builder.append("version_code=").append(parseVersionCode(config.versionName));
        builder.append("&iid=").append(config.getInstallId());
        builder.append("&device_id=").append(config.getDeviceId());
        builder.append("&channel=").append(config.channel);
        builder.append("&aid=").append(config.appId);
        builder.append("&app_name=").append(config.appName);
        builder.append("&version_name=").append(config.versionName);
        builder.append("&update_version_code=").append(config.buildVersionCode);
        builder.append("&os_api=").append(Build.VERSION.SDK_INT);
        builder.append("&os_version=").append(Build.VERSION.RELEASE);
        builder.append("&device_platform=").append(config.platform);

        String url = builder.toString();
        UpgradeLog.debug(TAG, "requestUpgradeInfo url = " + url);
        OkHttpClient client = HttpClientProvider.getClient();
        Request.Builder requestBuilder = new Request.Builder().url(url)
                .addHeader("Connection", "close"); // disable keepalive for this connection

        Response response = null;
        try{
            response = client.newCall(requestBuilder.build()).execute();
            if(!response.isSuccessful()){
                UpgradeLog.error(TAG, "requestUpgradeInfo fail , code =" + response.code(), null);
            }else{
                String json = response.body().string();
                UpgradeLog.debug(TAG, "get msg = " + json);
                JSONObject root = new JSONObject(json);
                String message = root.getString("message");
                if(!"success".equals(message)){
                    UpgradeLog.error(TAG, "requestUpgradeInfo fail , message =" + message, null);
                }else{
                    JSONObject data = root.getJSONObject("data");
                    // An empty data object means no upgrade: the info and cache are cleared, but
                    // the update time is still stamped so this state counts as fresh.
                    if(data == null || data.length() == 0){
                        synchronized (this){
                            upgradeInfo = null;
                        }
                        mSp.edit()
                                .remove("info")
                                .putLong("last_update_time", System.currentTimeMillis())
                                .commit();

                    }else{
                        UpgradeInfo config = UpgradeInfo.parse(data);
                        synchronized (this){
                            upgradeInfo = config;
                        }
                        mSp.edit()
                                .putString("info", data.toString())
                                .putLong("last_update_time", System.currentTimeMillis())
                                .commit();
                    }
                }
            }

            // Reached after both an HTTP failure and a success; an exception skips it and is only
            // logged.
            response.close();
            UpgradeLog.debug(TAG, "requestUpgradeInfo success");
        }catch (Throwable t){
            UpgradeLog.error(TAG, "requestUpgradeInfo error", t);
        }
    }

    /**
     * Strips the dots and parses what remains, so "1.2.10" gives 1210. A null or non-numeric name
     * logs an error and yields 0.
     */
    static int parseVersionCode(String versionName) {
        int intVersionCode = 0;
        try {
            String verStr = versionName.replaceAll("\\.", "");
            intVersionCode = Integer.valueOf(verStr);
        } catch (Throwable e) {
            UpgradeLog.error(TAG, "getVersionCode error", e);
        }
        return intVersionCode;
    }
}
