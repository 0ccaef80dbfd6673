/*
 * Fetches real-time splash data through the business line's SplashWorkOperation and hands the
 * parsed result to SplashAdToleranceManager. One lazily created instance is shared.
 * requestRealTimeAdData returns early unless real-time requests are enabled, an operation is
 * registered, the network is up and no request is flagged as in progress. Otherwise it passes a
 * URL from SplashAdUtils and a callback. The callback unpacks the response and reports a 1 or 0
 * result rate to SplashAdMonitor.
 */
package com.ss.android.ad.splash;

import com.ss.android.ad.splash.core.GlobalInfo;
import com.ss.android.ad.splash.core.SplashAdCallBack;
import com.ss.android.ad.splash.core.SplashAdToleranceManager;
import com.ss.android.ad.splash.core.model.SplashRealTimeAdInfo;
import com.ss.android.ad.splash.monitor.SplashAdMonitor;
import com.ss.android.ad.splash.utils.NetworkUtils;
import com.ss.android.ad.splash.utils.SplashAdUtils;

import org.json.JSONObject;

/**
 * @description: 基于http 实时数据加载处理
 */
public class SplashAdRealTimeDataLoader {

    private static final String KEY_REAL_TIME_CODE = "code";
    private static final String KEY_REAL_TIME_COMMAND = "command";
    private static final String KEY_REAL_TIME_SPLASH = "splash";
    private static final String KEY_REAL_TIME_CALL_BACK = "withdraw";
    private static final int STATUS_SUCCESS = 0;
    private volatile boolean sRealTimeRequestSend = false;

    /**
     * Volatile so the double-checked locking in getInstance never exposes a partly built instance
     * to another thread.
     */
    private static volatile SplashAdRealTimeDataLoader sInstance;

    /**
     * The outer check skips locking once the instance exists. The inner check stops two threads
     * that both saw null from creating two instances.
     */
    public static SplashAdRealTimeDataLoader getInstance() {
        if (sInstance == null) {
            synchronized (SplashAdRealTimeDataLoader.class) {
                if (sInstance == null) {
                    sInstance = new SplashAdRealTimeDataLoader();
                }
            }
        }

        return sInstance;
    }



    private SplashAdRealTimeDataLoader() {
        sRealTimeRequestSend = false;
    }

    public void requestRealTimeAdData() {
        if (!GlobalInfo.isSupportRealTimeRequestAd() || GlobalInfo.getSplashWorkOperation() == null) {
            return;
        }

        if (!NetworkUtils.isNetworkAvailable(GlobalInfo.getContext())) {
            return;
        }

        if (sRealTimeRequestSend) {
            return;
        }

        // 设置状态
        sRealTimeRequestSend = true;
        String requestUrl = SplashAdUtils.getRealTimeUrlPostfix();
        GlobalInfo.getSplashWorkOperation().loadAdRealTimeMessage(requestUrl, new SplashAdCallBack() {
            @Override
            public void onSuccess(int status, Object o) {
                // A non-zero status or a null payload ends here with no monitor report, unlike
                // onFail, which always reports 0.
                if (status != STATUS_SUCCESS || o == null) {
                    return;
                }
                if (o instanceof SplashAdResponse) {
                    SplashAdResponse response = (SplashAdResponse) o;
                    boolean usefulData = false;
                    if (response != null) {
                        try {
                            if (response.isSuccess() && response.getData() != null) {
                                JSONObject data = response.getData();
                                // The response JSON nests its payload: code is read from the top
                                // level and the lists from the inner data object, as in
                                // {"code":0,"data":{"splash":[...],"withdraw":[...],"command":1}}.
                                JSONObject tabData = data.optJSONObject("data");

                                // Starts at -1 so a missing code counts as failure.
                                int code = -1;
                                if (data != null && data.has(KEY_REAL_TIME_CODE)) {
                                    code = data.optInt(KEY_REAL_TIME_CODE, -1);
                                }

                                if (code == STATUS_SUCCESS && tabData != null) {
                                    SplashRealTimeAdInfo realTimeData = new SplashRealTimeAdInfo();
                                    realTimeData.parseSplash(tabData.optJSONArray(KEY_REAL_TIME_SPLASH));
                                    realTimeData.parseCallBack(tabData.optJSONArray(KEY_REAL_TIME_CALL_BACK));
                                    // A missing command gives tolerance level 0.
                                    realTimeData.setToleranceLevel(tabData.optInt(KEY_REAL_TIME_COMMAND, 0));

                                    SplashAdToleranceManager.getInstance().setRealTimeData(realTimeData);
                                    usefulData = true;
                                }
                            }
                        } catch (Exception e) {
                            // An exception while parsing leaves usefulData false, so the monitor
                            // records 0 for this response.
                            e.printStackTrace();
                        }
                    }

                    SplashAdMonitor.getInstance().monitorStatusRate("service_real_time_request_result", usefulData ? 1 : 0, null);
                }
            }

            @Override
            public void onFail(int status, Object o) {
                SplashAdMonitor.getInstance().monitorStatusRate("service_real_time_request_result", 0, null);
            }
        });

        // Cleared as soon as loadAdRealTimeMessage returns; whether the callback has run by then
        // depends on the operation's implementation.
        sRealTimeRequestSend = false;
    }

}
