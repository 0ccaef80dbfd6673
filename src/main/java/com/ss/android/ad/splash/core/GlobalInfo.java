/*
 * Process-wide static configuration and shared services for the splash ad SDK, partly filled by
 * InitHelper's doInit and read through static getters. Plain setters and getters hold flags,
 * executors, resource ids and callbacks. The context has to be set first, because getTrackAdUrl
 * and the default cache path read it. Event reporting goes through onEvent and onV3Event, which
 * post to the main thread and reach the listener only if one is registered when the posted task
 * runs. Device ids come from the common params and fall back to the copy persisted in
 * SplashAdRepertory.
 */
package com.ss.android.ad.splash.core;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.annotation.StyleRes;

import com.ss.android.ad.splash.CommonParams;
import com.ss.android.ad.splash.SplashAdEventListener;
import com.ss.android.ad.splash.SplashAdImageWindowChangeListener;
import com.ss.android.ad.splash.SplashAdLocalCallback;
import com.ss.android.ad.splash.SplashAdResourceLoader;
import com.ss.android.ad.splash.SplashNetWork;
import com.ss.android.ad.splash.SplashWorkOperation;
import com.ss.android.ad.splash.core.track.TrackAdUrl;
import com.ss.android.ad.splash.core.track.TrackAdUrlImpl;
import com.ss.android.ad.splash.core.track.TrackRetryRepertoryImpl;
import com.ss.android.ad.splash.event.SplashAdV3EventModel;
import com.ss.android.ad.splash.utils.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * global config of splash ad sdk.
 */

public class GlobalInfo {

    private static final String SDK_VERSION = "1.5.5";
    private static final String SDK_VERSION_CODE = "1300";
    private static final String SDK_AID = "1385";
    private static final String SDK_APP_NAME = "SplashAdSdk";

    private static final String ADK_APP_VERBOSE_NAME = "开屏广告sdk";

    /**
     * Bound to the main looper, so every onEvent and onV3Event variant delivers to the listener on
     * the main thread, after the call that posted it has already returned.
     */
    private static Handler sMainLooperHandler = new Handler(Looper.getMainLooper());

    /**
     * The three executors stay null until set; InitHelper.doInit gives each one its own
     * single-thread executor when the builder supplies none or there is no builder.
     */
    private static ExecutorService sNetWorkExecutor;
    private static SplashAdEventListener sEventListener;
    private static SplashAdResourceLoader sResourceLoader;
    private static volatile SplashWorkOperation sSplashWorkOperation;
    private static long sAppPauseTime;
    private static boolean sSupportFirstRefresh;
    private static ExecutorService sScheduleDispatcher;
    private static ExecutorService sTrackDispatcher;
    private static volatile String sLocalCachePath;
    /**
     * May stay null, so saveDeviceId, onTrack and getDeviceId each check for null before reading
     * the device id from it.
     */
    private static CommonParams sCommonParams;
    private static HashMap<String,String> sExtraParams;
    private static Context sContext;
    private static int sSkipStyle;
    private static boolean sTestMode;
    private static TrackAdUrl sTrackAdUrl;
    /**
     * Defaults to true, so the wifi-loaded text is shown unless a caller turns it off.
     */
    private static boolean sIsShowWifiLoaded = true;
    private static boolean sSupportRealTimeRequestAd;
    private static SplashAdImageWindowChangeListener sImageWindowChangeListener;
    private static boolean sSupportOnPreDrawTimeOut;
    private static int sSplashSkipBottomHeight;

    /**
     * whether the splash sdk has initialized.
     */
    private static volatile boolean sIsInitialized = false;

    /**
     * whether the splash init data has initialized.
     */
    private static volatile boolean sDataInitialized = false;

    private static volatile SplashNetWork sNetWork;

    /**
     * Default cache expiry, replaceable through setSplashAdCacheExpireTime; volatile so a change
     * made on one thread is seen by readers on other threads.
     */
    private static volatile long sSplashAdCacheExpireTime = 864000000;
    private static volatile boolean sClearExpireCacheAutomatically = true;

    private static long sAppForeGroundTime;
    /**
     * Written only by setAppPauseTime (false) and setAppForeGroundTime (true), so it reflects
     * whichever of the two ran last.
     */
    private static volatile boolean sAppForeGround;
    private static int sSplashBottomBannerHeight;
    private static SplashAdLocalCallback sSplashAdLocalCallback;

    private static String sSplashAdShowAckUrl;

    private static int sSplashVideoScaleType;
    private static int sSplashImageScaleType;

    /*  default themeId */
    @StyleRes
    private static int sSplashThemeId;

    /*  default skip tip text */
    @StringRes
    private static int sSkipAdRes;

    /* default skip countdown indicator */
    @DrawableRes
    private static int sSkipLoadingDrawableId;

    /* default skip image */
    @DrawableRes
    private static int sSkipDrawaleId;
    /* default wifiLoaded text */
    @StringRes
    private static int sWifiLoadedRes;

    /* default open app btn tip text */
    @StringRes
    private static int sOpenAppBarDefaultStringRes;

    /* default logo image */
    @DrawableRes
    private static int sLogoDrawableId;

    public static void setClearExpireCacheAutomatically(boolean isClear) {
        sClearExpireCacheAutomatically = isClear;
    }

    public static boolean isClearExpireCacheAutomatically() {
        return sClearExpireCacheAutomatically;
    }

    /**
     * The listener is read inside the posted tasks, so replacing or clearing it also affects
     * events already posted but not yet run.
     */
    public static void setEventListener(SplashAdEventListener listener) {
        sEventListener = listener;
    }

    public static void setResourceLoader(SplashAdResourceLoader loader) {
        sResourceLoader = loader;
    }

    public static void setNetWorkExecutor(ExecutorService executor) {
        sNetWorkExecutor = executor;
    }

    /**
     * Also gates onTrack: while this is null, tracking requests are skipped.
     */
    public static void setNetWork(SplashNetWork netWork) {
        sNetWork = netWork;
    }

    /**
     * Records when the app went to the background and clears the foreground flag in the same call.
     */
    public static void setAppPauseTime(long time) {
        sAppPauseTime = time;
        sAppForeGround = false;
    }

    public static void setSupportFirstRefresh(boolean supportFirstRefresh) {
        sSupportFirstRefresh = supportFirstRefresh;
    }

    public static boolean isAppForeGround() {
        return sAppForeGround;
    }

    /**
     * Counterpart of setAppPauseTime: stores the foreground time and sets the foreground flag.
     */
    public static void setAppForeGroundTime(long time) {
        sAppForeGroundTime = time;
        sAppForeGround = true;
    }

    public static boolean isShowWifiLoaded() {
        return sIsShowWifiLoaded;
    }

    public static void setIsShowWifiLoaded(boolean isShowWifiLoaded) {
        sIsShowWifiLoaded = isShowWifiLoaded;
    }

    public static SplashAdImageWindowChangeListener getSplashAdImageWindowChangeListener() {
        return sImageWindowChangeListener;
    }

    public static void setSplashAdImageWindowChangeListener(SplashAdImageWindowChangeListener imageWindowChangeListener) {
        sImageWindowChangeListener = imageWindowChangeListener;
    }

    public static long getAppForeGroundTime() {
        return sAppForeGroundTime;
    }

    public static boolean isTestMode() {
        return sTestMode;
    }

    public static void setTestMode(boolean testMode) {
        sTestMode = testMode;
    }

    public static CommonParams getCommonParams() {
        return sCommonParams;
    }

    public static void setCommonParams(CommonParams commonParams) {
        sCommonParams = commonParams;
    }

    /**
     * Persists the device id from the common params so that getDeviceId can fall back to it later,
     * when the params are missing or give an empty id.
     */
    public static void saveDeviceId() {
        String deviceId = "";
        if (sCommonParams != null) {
            deviceId = getCommonParams().getDeviceId();
        }
        // Only a non-empty id is written, so an empty or missing id never replaces one saved
        // earlier.
        if (!StringUtils.isEmpty(deviceId)) {
            SplashAdRepertory.getInstance().saveDeviceId(deviceId).apply();
        }
    }

    public static int getSkipStyle() {
        return sSkipStyle;
    }

    public static void setSkipStyle(int skipStyle) {
        sSkipStyle = skipStyle;
    }

    public static boolean isDataInitialized() {
        return sDataInitialized;
    }

    /**
     * One-way flag: nothing in this class sets it back to false.
     */
    public static void setDataInitialized() {
        sDataInitialized = true;
    }

    @StringRes
    public static int getOpenAppBarDefaultStringRes() {
        return sOpenAppBarDefaultStringRes;
    }

    public static void setOpenAppBarDefaultStringRes(@StringRes int stringId) {
        sOpenAppBarDefaultStringRes = stringId;
    }

    @StringRes
    public static int getWifiLoadedRes() {
        return sWifiLoadedRes;
    }

    @DrawableRes
    public static int getSkipButtonDrawaleId() {
        return sSkipDrawaleId;
    }

    public static void setWifiLoadedRes(@StringRes int wifiLoadedRes) {
        sWifiLoadedRes = wifiLoadedRes;
    }

    public static void setSkipButtonDrawaleId(@DrawableRes int skipDrawaleId) {
        sSkipDrawaleId = skipDrawaleId;
    }

    @StringRes
    public static int getSkipAdRes() {
        return sSkipAdRes;
    }

    public static void setSkipAdRes(@StringRes int skipAdRes) {
        sSkipAdRes = skipAdRes;
    }

    @DrawableRes
    public static int getSkipLoadingDrawableId() {
        return sSkipLoadingDrawableId;
    }

    public static void setSkipLoadingDrawableId(@DrawableRes int skipLoadingDrawableId) {
        sSkipLoadingDrawableId = skipLoadingDrawableId;
    }

    @DrawableRes
    public static int getLogoDrawableId() {
        return sLogoDrawableId;
    }

    public static void setLogoDrawableId(@DrawableRes int logoDrawableId) {
        sLogoDrawableId = logoDrawableId;
    }

    @StyleRes
    public static int getSplashThemeId() {
        return sSplashThemeId;
    }

    public static void setSplashThemeId(@StyleRes int splashThemeId) {
        sSplashThemeId = splashThemeId;
    }

    public static boolean isInitialized() {
        return sIsInitialized;
    }

    /**
     * Like setDataInitialized, this only ever sets the flag; there is no reset.
     */
    public static void setInitialized() {
        sIsInitialized = true;
    }

    public static ExecutorService getNetWorkExecutor() {
        return sNetWorkExecutor;
    }

    public static SplashNetWork getNetWork() {
        return sNetWork;
    }

    public static SplashAdResourceLoader getResourceLoader() {
        return sResourceLoader;
    }

    public static SplashAdEventListener getEventListener() {
        return sEventListener;
    }

    public static long getAppPauseTime() {
        return sAppPauseTime;
    }

    public static boolean isSupportFirstRefresh() {
        return sSupportFirstRefresh;
    }

    public static ExecutorService getScheduleDispatcher() {
        return sScheduleDispatcher;
    }

    public static void setScheduleDispatcher(ExecutorService executor) {
        sScheduleDispatcher = executor;
    }

    public static ExecutorService getTrackDispatcher() {
        return sTrackDispatcher;
    }

    public static void setTrackDispatcher(ExecutorService executor) {
        sTrackDispatcher = executor;
    }

    /**
     * Returns the configured path; when none is set, it builds a default under external storage
     * for this package without storing it, so the default is rebuilt on each call.
     */
    public static String getLocalCachePath() {
        try {
            if (StringUtils.isEmpty(sLocalCachePath)) {
                // For a package com.example.app this yields <external
                // storage>/Android/data/com.example.app/splashCache/ with a trailing slash.
                return Environment.getExternalStorageDirectory().getPath()
                        + "/" + "Android/data/" + getContext().getPackageName() + "/" + "splashCache" + "/";
            }
        } catch (Exception e) {
            // If building the default fails, for example because getContext() is still null before
            // setContext, the stack trace is printed and the unset sLocalCachePath is returned
            // instead.
            e.printStackTrace();
        }
        return sLocalCachePath;
    }

    public static void setLocalCachePath(String path) {
        sLocalCachePath = path;
    }

    /**
     * Null or empty lists and a missing network are ignored; otherwise the shared TrackAdUrl gets
     * the device id (an empty string when there are no common params) together with the list.
     */
    public static void onTrack(List<String> urlList) {
        if (urlList != null && !urlList.isEmpty()) {
            if (sNetWork != null) {
                getTrackAdUrl().track(getCommonParams() == null ? "" : getCommonParams().getDeviceId(),
                        urlList, true);
            }
        }
    }

    public static long getSplashAdCacheExpireTime() {
        return sSplashAdCacheExpireTime;
    }

    public static void setSplashAdCacheExpireTime(long expireTime) {
        sSplashAdCacheExpireTime = expireTime;
    }

    @NonNull
    public static TrackAdUrl getTrackAdUrl() {
        // Double-checked creation under the class lock builds one TrackAdUrlImpl and its retry
        // store; both receive sContext as it is at that moment, so setContext has to run before
        // the first call.
        if (sTrackAdUrl == null) {
            synchronized (GlobalInfo.class) {
                if (sTrackAdUrl == null) {
                    sTrackAdUrl = new TrackAdUrlImpl(sContext, new TrackRetryRepertoryImpl(sContext));
                }
            }
        }
        return sTrackAdUrl;
    }

    /**
     * The map reference is stored as given, so later changes the caller makes to it show through
     * getExtraParams.
     */
    public static void setExtraParams(HashMap<String, String> extraParams) {
        sExtraParams = extraParams;
    }

    public static HashMap<String, String> getExtraParams() {
        return sExtraParams;
    }

    /**
     * Wraps logExtra in a JSON object marked as an ad event and posts delivery to the main thread;
     * the listener is looked up when the task runs, and the fourth listener argument is always 0.
     */
    public static void onEvent(final long adId, final String tag, final String label, String logExtra) {
        final JSONObject extJson = new JSONObject();
        try {
            // putOpt skips a null value, so a null logExtra leaves log_extra out instead of
            // failing.
            extJson.putOpt("log_extra", logExtra);
            extJson.putOpt("is_ad_event", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sMainLooperHandler.post(new Runnable() {
            @Override
            public void run() {
                if (sEventListener != null) {
                    sEventListener.onEvent(
                            tag,
                            label,
                            adId,
                            0,
                            extJson
                    );
                }
            }
        });
    }


    /**
     *
     * @param extraData  如果需要向event_v3里面添加自定义的数据，通过这个map来添加，
     *                   注意key和Value不能为空，否则会忽略这个key和value
     */
    public static void onEvent(final long adId, final String tag, final String label,
                               String logExtra, Map<String,Object> extraData) {
        // Same as the four-argument onEvent, plus an optional ad_extra_data object built from
        // extraData.
        final JSONObject extJson = new JSONObject();
        try {
            extJson.putOpt("log_extra", logExtra);
            extJson.putOpt("is_ad_event", "1");
            if (extraData != null && !extraData.isEmpty()) {
                JSONObject jsonObject = new JSONObject();
                for (Map.Entry<String, Object> entry : extraData.entrySet()) {
                    if (entry != null) {
                        // putOpt leaves out entries whose key or value is null, which matches the
                        // note above; for example, a map of {"pos": 2, "x": null} becomes
                        // ad_extra_data {"pos": 2}.
                        jsonObject.putOpt(entry.getKey(), entry.getValue());
                    }
                }
                extJson.putOpt("ad_extra_data", jsonObject);
            }
        } catch (Exception e) {
        }
        // Any exception while building the JSON is ignored above, so the event is still posted
        // with whatever fields made it in before the failure.
        sMainLooperHandler.post(new Runnable() {
            @Override
            public void run() {
                if (sEventListener != null) {
                    sEventListener.onEvent(
                            tag,
                            label,
                            adId,
                            0,
                            extJson
                    );
                }
            }
        });
    }

    /**
     * Posts the caller's JSON object itself, not a copy, so changes the caller makes to it before
     * the main thread runs are what the listener sees.
     */
    public static void onEvent(final long adId, final String tag, final String label, final JSONObject extJson) {
        sMainLooperHandler.post(new Runnable() {
            @Override
            public void run() {
                if (sEventListener != null) {
                    sEventListener.onEvent(
                            tag,
                            label,
                            adId,
                            0,
                            extJson
                    );
                }
            }
        });
    }

    /**
     * Forwards a v3 event model to the listener on the main thread; it is dropped if no listener
     * is set when the task runs.
     */
    public static void onV3Event(final SplashAdV3EventModel v3EventModel) {
        sMainLooperHandler.post(new Runnable() {
            @Override
            public void run() {
                if (sEventListener != null) {
                    sEventListener.onV3Event(v3EventModel);
                }
            }
        });
    }

    public static void setContext(@NonNull Context context) {
        // Only the application context is kept, so the static field doesn't hold an Activity and
        // keep it from being collected.
        sContext = context.getApplicationContext();
    }

    @NonNull
    public static Context getContext() {
        // Returns what setContext stored, which is null before the first setContext call.
        return sContext;
    }

    public static void setSplashAdLocalCallback(SplashAdLocalCallback localCallback) {
        sSplashAdLocalCallback = localCallback;
    }

    public static SplashAdLocalCallback getSplashAdLocalCallback() {
        return sSplashAdLocalCallback;
    }


    public static int getSplashBottomBannerHeight() {
        return sSplashBottomBannerHeight;
    }

    public static void setSplashBottomBannerHeight(int height) {
        sSplashBottomBannerHeight = height;
    }

    public static void setSupportRealTimeRequestAd(boolean isSupport) {
        sSupportRealTimeRequestAd = isSupport;
    }

    public static boolean isSupportRealTimeRequestAd() {
        return sSupportRealTimeRequestAd;
    }

    public static SplashWorkOperation getSplashWorkOperation() {
        return sSplashWorkOperation;
    }

    public static void setSplashWorkOperation(SplashWorkOperation splashWorkOperation) {
        sSplashWorkOperation = splashWorkOperation;
    }

    public static void setSplashAdShowAckUrl(String url) {
        sSplashAdShowAckUrl = url;
    }

    public static String getSplashAdShowAckUrl() {
        return sSplashAdShowAckUrl;
    }

    public static void setSplashVideoScaleType(int splashVideoScaleType) {
        sSplashVideoScaleType = splashVideoScaleType;
    }

    public static void setSplashImageScaleType(int splashImageScaleType) {
        sSplashImageScaleType = splashImageScaleType;
    }

    public static int getSplashVideoScaleType() {
        return sSplashVideoScaleType;
    }

    public static int getSplashImageScaleType() {
        return sSplashImageScaleType;
    }

    public static void setIsSupportAdViewOnPreDrawTimeOut(boolean isSupport) {
        sSupportOnPreDrawTimeOut = isSupport;
    }

    public static boolean getIsSupportAdViewOnPreDrawTimeOut() {
        return sSupportOnPreDrawTimeOut;
    }

    /**
     * Prefers the live id from the common params and falls back to the one persisted by
     * saveDeviceId when the params are absent or their id is null or empty; for example, params
     * that return "" lead to the stored id.
     */
    public static String getDeviceId() {
        String deviceId = "";
        if (sCommonParams != null) {
            deviceId = sCommonParams.getDeviceId();
        }

        if (TextUtils.isEmpty(deviceId)) {
            deviceId = SplashAdRepertory.getInstance().getDeviceId();
        }

        return deviceId;
    }

    public static void setSplashSkipBottomHeight(int height) {
        sSplashSkipBottomHeight = height;
    }

    public static int getSplashSkipBottomHeight() {
        return sSplashSkipBottomHeight;
    }

    public static String getSDKAid() {
        return SDK_AID;
    }

    public static String getSDKVersion() {
        return SDK_VERSION;
    }

    public static String getSDKVersionCode() {
        return SDK_VERSION_CODE;
    }

    /**
     * 获取版本号
     *
     * @return java.lang.String
     */
    public static String getSdkVersion() {
        // Returns the same constant as getSDKVersion.
        return SDK_VERSION;
    }
}
