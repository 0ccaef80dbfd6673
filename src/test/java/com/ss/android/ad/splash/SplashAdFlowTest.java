/*
 * Tests the splash ad SDK's request flow with NoAdServer as its SplashWorkOperation, which records
 * every real-time request URL it receives. The first test wires everything through
 * SplashAdFactory.init and expects one request, carrying the device id, when the app comes to the
 * foreground, and no ad afterwards. The other two tests set GlobalInfo directly through its static
 * setters. One checks that an empty device id leaves the saved one in place; the other checks that
 * no request is made without an active network.
 */
package com.ss.android.ad.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import com.ss.android.ad.splash.core.GlobalInfo;
import com.ss.android.ad.splash.core.SplashAdCallBack;
import com.ss.android.ad.splash.realtime.RealTimeDeviceParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// The app's own Application class joins with the start; until then the platform one hosts the test.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SplashAdFlowTest {

    /** An ad server that answers every real-time request with "no ad" (a non-zero code). */
    static final class NoAdServer implements SplashWorkOperation {
        /**
         * URLs in the order the SDK asked for them; the tests count them and inspect their query.
         */
        final List<String> requests = new ArrayList<>();

        @Override
        public void loadAdRealTimeMessage(String url, SplashAdCallBack callBack) {
            // The URL is recorded before any answer is built, so a request still counts even when
            // building the response fails.
            requests.add(url);
            try {
                // The answer is given synchronously inside this call, and the first test's
                // assertions, made right after onAppForeground returns, rely on the request having
                // been made by then. isSuccessFul(true) together with a data code of 1 gives a
                // transport success that still carries no ad.
                callBack.onSuccess(0, new SplashAdResponse(new SplashAdResponse.Builder()
                        .isSuccessFul(true).data(new JSONObject("{\"code\":1}"))));
            } catch (Exception e) {
                // new JSONObject can throw JSONException; any failure to build the response
                // reaches the SDK as onFail with code 1 instead of escaping the call.
                callBack.onFail(1, e);
            }
        }

        @Override
        public RealTimeDeviceParams getRealTimeNecessaryDeviceParams() {
            return null;
        }
    }

    /**
     * Every test uses the same aid; only the device id varies, and the empty string is what
     * anEmptyDeviceIdKeepsTheSavedOne saves second.
     */
    private static CommonParams params(String deviceId) {
        return new CommonParams(new CommonParams.Builder().aid("10001").deviceId(deviceId));
    }

    @Test
    public void withNoAdFromTheServerTheSplashShowsNothingAndEnds() {
        Context context = RuntimeEnvironment.getApplication();
        NoAdServer server = new NoAdServer();
        SplashAdFactory.init(context, new SplashAdInitServiceBuilder.Builder()
                .setCommonParams(params("42"))
                .setSupportRealTimeRequestAd(true)
                .setSplashWorkOperation(server)
                .build());

        SplashAdManager manager = SplashAdFactory.getSplashAdManager(context);
        // The foreground event is what triggers the real-time request in this flow, as the single
        // recorded URL below shows.
        SplashAdFactory.getSplashAdLifeCycleHandler(context).onAppForeground();

        assertEquals(1, server.requests.size());
        // The URL is the assertion message, so a failure shows the query actually sent.
        assertTrue(server.requests.get(0), server.requests.get(0).contains("device_id=42"));
        assertTrue(GlobalInfo.isDataInitialized());
        // After the ad-less answer no splash ad is available, and the native view factory gives
        // null instead of a view.
        assertFalse(manager.hasSplashAdNow());
        assertNull(manager.getSplashAdNative().getSplashAdView(context));
    }

    @Test
    public void anEmptyDeviceIdKeepsTheSavedOne() {
        GlobalInfo.setContext(RuntimeEnvironment.getApplication());
        GlobalInfo.setCommonParams(params("7"));
        // "7" is saved first, then a save is made with an empty id; the empty value must not
        // overwrite it, so "7" is still read back.
        GlobalInfo.saveDeviceId();
        GlobalInfo.setCommonParams(params(""));
        GlobalInfo.saveDeviceId();
        assertEquals("7", GlobalInfo.getDeviceId());
    }

    @Test
    public void noRealTimeRequestWithoutNetwork() {
        Context context = RuntimeEnvironment.getApplication();
        GlobalInfo.setContext(context);
        NoAdServer server = new NoAdServer();
        GlobalInfo.setSupportRealTimeRequestAd(true);
        GlobalInfo.setSplashWorkOperation(server);
        // A null active NetworkInfo makes the shadowed ConnectivityManager report that there is no
        // connection.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        // Called directly on the loader singleton, bypassing SplashAdFactory; with no network the
        // server must receive nothing.
        SplashAdRealTimeDataLoader.getInstance().requestRealTimeAdData();
        assertTrue(server.requests.isEmpty());
    }
}
