/*
 * Initializes the splash ad SDK once device identifiers are available, and supplies it with the
 * app's image loading and HTTP networking. The constructor subscribes to
 * "AppLogConfigUpdateEvent". Each such event that arrives before initialization posts initSdk to a
 * thread pool, and a successful init is followed by an onAppForeground call to the SDK lifecycle
 * handler. initSdk does nothing until both the server device id and the install id are non-empty.
 * It sets initialized only after configuring the common params, event listener, resource loader,
 * network, cache and UI. SDK events are forwarded to the reporter and mapped to show, click and
 * skip stats, while ResourceLoaderImpl and SplashNetWorkImpl serve the SDK's image and HTTP
 * requests.
 */
package com.sollanor.fuport.business.advertisement.splash;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.sollanor.fuport.business.advertisement.network.HttpSplashAdClient;
import com.sollanor.fuport.common.appstate.FuCore;
import com.sollanor.fuport.common.device.OpenUdidUtils;
import com.sollanor.fuport.common.utlis.ChannelUtils;
import com.sollanor.fuport.contants.Constants;
import com.sollanor.fuport.datareport.manager.StatsReporter;
import com.sollanor.fuport.facade.R;
import com.lemon.faceu.sdk.utils.Logger;
import com.lm.components.imagecache.ImageLoader;
import com.lm.components.report.ReportFacade;
import com.lm.components.thread.event.Event;
import com.lm.components.thread.event.EventListener;
import com.lm.components.thread.event.EventBus;
import com.lm.components.threadpool.ThreadPools;
import com.lm.components.utils.DeviceUtils;
import com.lm.components.utils.DirUtils;
import com.ss.android.ad.splash.CommonParams;
import com.ss.android.ad.splash.DownloadExtras;
import com.ss.android.ad.splash.SplashAdEventListener;
import com.ss.android.ad.splash.SplashAdFactory;
import com.ss.android.ad.splash.SplashAdImageLoadedCallBack;
import com.ss.android.ad.splash.SplashAdInitServiceBuilder;
import com.ss.android.ad.splash.SplashAdManager;
import com.ss.android.ad.splash.SplashAdResourceLoader;
import com.ss.android.ad.splash.SplashAdResponse;
import com.ss.android.ad.splash.SplashNetWork;
import com.ss.android.ad.splash.event.SplashAdV3EventModel;
import com.ss.android.ad.splash.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;

public final class SplashAdHelper {

    private static final String TAG = "FuSplashAdHelper";

    /**
     * Set to true only as the last step of a completed initSdk. appLogListener reads it without
     * the lock, so it may post an extra init, which initSdk then turns away with its own check.
     */
    boolean initialized;
    /**
     * Held for the whole body of initSdk. initSdk recreates it if it is null.
     */
    private Lock initLock = new ReentrantLock(false);

    /**
     * The event object itself is ignored; only its arrival matters. The work runs on ThreadPools
     * under the name "lsn_fu_ad_init".
     */
    private EventListener appLogListener = new EventListener() {
        @Override
        public void onEvent(Event event) {
            if (!initialized) {
                ThreadPools.post(new Runnable() {
                    @Override
                    public void run() {
                        Logger.i(TAG, "get applog data, init sdk");
                        initSdk(FuCore.mContext);
                        // Checked again because initSdk returns early while the ids are still
                        // missing. onAppForeground is sent only after a successful init.
                        if (initialized) {
                            SplashAdFactory.getSplashAdLifeCycleHandler(FuCore.mContext).onAppForeground();
                            Logger.i(TAG, "after init success, start request Ad");
                        }
                    }
                }, "lsn_fu_ad_init");
            }
        }
    };

    /**
     * Registers the listener that drives initSdk. SplashAdSingleton constructs the instance.
     */
    SplashAdHelper() {
        EventBus.INSTANCE.register("AppLogConfigUpdateEvent", appLogListener);
    }

    /**
     * Can be called repeatedly: it returns at once when the ids are missing or init has already
     * succeeded. If a step throws, initialized stays false, so a later event tries again.
     */
    final synchronized void initSdk(Context context) {
        if (this.initLock == null) {
            this.initLock = new ReentrantLock(false);
        }
        this.initLock.lock();
        try {
            // Both ids from ReportFacade must be non-empty. They are passed to the SDK below as
            // installId and deviceId.
            boolean readyToinit = !DirUtils.isEmpty(ReportFacade.INSTANCE.getDeviceInfo().getServerDeviceId())
                    && !DirUtils.isEmpty(ReportFacade.INSTANCE.getDeviceInfo().getInstallId());
            if (!readyToinit) {
                Logger.i(TAG, "no ready To Init , return");
                return;
            }
            if (this.initialized) {
                Logger.i(TAG, "already init , return");
                return;
            }

            long start = SystemClock.uptimeMillis();
            SplashAdInitServiceBuilder.Builder builder = new SplashAdInitServiceBuilder.Builder();

            CommonParams.Builder commonParamsBuilder = new CommonParams.Builder();
            String deviceIMEI = DeviceUtils.INSTANCE.getImei();
            // The IMEI is cut to its first 16 characters. A 15-character value passes unchanged,
            // while a 17-character value loses its last character. A null value is passed on as
            // null.
            if (deviceIMEI != null && deviceIMEI.length() > 16) {
                deviceIMEI = deviceIMEI.substring(0, 16);
            }
            Logger.d(TAG, "deviceIMEI = " + deviceIMEI);
            commonParamsBuilder.aid("10001")
                    .UUID(deviceIMEI)
                    .openUdid(OpenUdidUtils.getOpenUdid(context))
                    .appName("faceu");
            // getChannel fills ChannelUtils.CHANNEL
            ChannelUtils.getChannel(context);
            commonParamsBuilder.channel(ChannelUtils.CHANNEL)
                    .installId(ReportFacade.INSTANCE.getDeviceInfo().getInstallId())
                    .deviceId(ReportFacade.INSTANCE.getDeviceInfo().getServerDeviceId())
                    .versionCode("5544").versionName("5.5.4");
            CommonParams commonParams = new CommonParams(commonParamsBuilder);
            Logger.i(TAG, commonParams.toString());
            SplashAdFactory.init(context, builder.setCommonParams(commonParams).build());

            SplashAdManager manager = SplashAdFactory.getSplashAdManager(context);
            manager.setEventListener(new SplashAdEventListener() {
                @Override
                public void onEvent(String tag, String label, long refer, long adId, JSONObject extraJson) {
                    // Every SDK event reaches the reporter unchanged. The stats map's ad_id is
                    // taken from refer, not from adId.
                    ReportFacade.INSTANCE.getReporter().reportEvent(context, "umeng", tag, label, refer, adId, extraJson);
                    Map<String, String> map = new HashMap<>();
                    map.put("ad_id", String.valueOf(refer));
                    // Both "show" and "play" count as show_splash_ad. Any other label is only
                    // forwarded to the reporter above and is not counted.
                    if (label.equals("show") || label.equals("play")) {
                        StatsReporter.reportEvent("show_splash_ad", map);
                    } else if (label.equals("click")) {
                        StatsReporter.reportEvent("click_splash_ad", map);
                    } else if (label.equals("skip")) {
                        StatsReporter.reportEvent("skip_splash_ad", map);
                    }
                    Logger.d(TAG, "onEvent tag = " + tag + " label = " + label);
                }

                @Override
                public void onV3Event(SplashAdV3EventModel event) {
                }
            });

            manager.setResourceLoader(new ResourceLoaderImpl(context));
            manager.setNetWork(new SplashNetWorkImpl());
            // The cache expiry expression equals 691,200,000, which is eight days counted in
            // milliseconds and fits in an int. Cached files go under Constants.APP_DIR +
            // "/splashCache/".
            manager.setSupportFirstRefresh(false)
                    .setSplashAdCacheExpireTime(1000 * 60 * 60 * 24 * 8).setSplashAdLocalCachePath(Constants.APP_DIR + "/splashCache/", true)
                    .isSupportSdkMonitor(true)
                    .isSupportAdViewOnPreDrawTimeOut(true)
                    .setLoggerLevel(Log.ERROR)
                    .setTestMode(false);

            SplashAdFactory.getSplashAdUiConfigure(context)
                    .setLogoDrawableId(R.drawable.splash_logo).setSplashTheme(R.style.Theme_AdSplash)
                    .setWifiLoadedResourceId(true, R.string.str_ad_wifi_loaded)
                    .setSkipLoadingResourceId(R.drawable.splash_new_loading)
                    .setSkipPositionStyle(0)
                    .setSkipResourceId(R.string.str_ad_skip)
                    .setBottomBannerHeight(121)
            .setSplashImageScaleType(1).setSplashVideoScaleType(1);


            // Set last, so an exception in any step above leaves the flag false and the next
            // AppLogConfigUpdateEvent retries the init.
            this.initialized = true;
            long e = SystemClock.uptimeMillis();
            Logger.d(TAG, "init total time: " + (e - start));
            Logger.i(TAG, "init ad success!");
        } finally {
            // Unlocking in finally means the early returns for missing ids or a repeated init also
            // release the lock.
            this.initLock.unlock();
        }

    }

    /**
     * Synchronized on the same monitor as initSdk, so a caller waits while an init is running and
     * then sees its result.
     */
    public synchronized boolean isInitialized() {
        return this.initialized;
    }

    /**
     * 开屏广告资源加载
     */
    final class ResourceLoaderImpl implements SplashAdResourceLoader {

        /**
         * The context passed in at init. ImageLoader uses it for images that are not GIFs.
         */
        Context mContext;

        ResourceLoaderImpl(Context context) {
            mContext = context;
        }

        /**
         * An empty URL returns without touching the view or the callback. When adType is 1,
         * imageUrl is opened as a GIF file path through GifDrawable; any other type goes through
         * ImageLoader.
         */
        @Override
        public void setSplashAdImageDrawable(@NonNull final ImageView imageView,
                                             final String imageUrl, int adType,
                                             @NonNull final SplashAdImageLoadedCallBack callBack) {
            if (DirUtils.isEmpty(imageUrl)) {
                return;
            }

            if (adType == 1L) {
                SystemClock.uptimeMillis();
                try {
                    // If GifDrawable cannot open or decode the file it throws, and the catch
                    // reports this through callBack.error().
                    GifDrawable gifDrawable = new GifDrawable(imageUrl);
                    imageView.setImageDrawable(gifDrawable);

                } catch (Exception e) {
                    Logger.e(TAG, "error at play gif : " + e.getMessage());
                    callBack.error();
                }
            } else {
                ImageLoader.INSTANCE.loadImage(mContext, imageUrl, new ImageLoader.LoadCallback() {
                    @Override
                    public void onBitmapLoaded(@NotNull String key, @NotNull Bitmap bitmap) {
                        // The bitmap is copied as an immutable ARGB_8888 bitmap before display, so
                        // the view holds its own copy rather than the one passed to the callback.
                        Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, false);
                        imageView.setImageBitmap(copy);
                    }

                    @Override
                    public void onLoadFailed() {
                        Logger.e(TAG, "error at show image");
                        callBack.error();
                    }
                });
            }
        }
    }

    /**
     * 开屏广告远程请求，下载所有需要的资源
     */
    final class SplashNetWorkImpl implements SplashNetWork {

        /**
         * adClient serves ad JSON and file downloads, and trackClient serves tracking URLs. Each
         * has its own OkHttpClient with the same settings.
         */
        private volatile HttpSplashAdClient adClient;
        private volatile HttpSplashAdClient trackClient;

        SplashNetWorkImpl() {
            adClient = new HttpSplashAdClient();
            trackClient = new HttpSplashAdClient();
        }

        @Override
        public SplashAdResponse loadAdMessage(@NonNull String url) {
            if (DirUtils.isEmpty(url)) {
                return null;
            }
            try {
                Logger.i(TAG, "start loadAdMessage ");
                String param = url + "";
                JSONObject adData = adClient.loadAd(param);
                if (adData != null) {
                    Logger.i(TAG, "success at loadAdMessage ");
                    Logger.d(TAG, "ad json : " + adData.toString());
                    return new SplashAdResponse(new SplashAdResponse.Builder().isSuccessFul(true).data(adData));
                }
            } catch (Exception e) {
                Logger.e(TAG, "error at loadAdMessage :" + e.getMessage());
            }

            return null;
        }

        @Override
        public SplashAdResponse sendSplashAckUrl(@NonNull String s, int i, HashMap<String, String> hashMap, JSONObject jsonObject) {
            return null;
        }

        @Override
        public boolean sendTrackUrl(@NonNull String url) {
            if (TextUtils.isEmpty(url)) {
                return false;
            }
            try {
                boolean result = trackClient.sendTrack(url);
                Logger.d(TAG, "trackUrl = " + url + ", success = " + result);
                return result;
            } catch (Exception e) {
                Logger.e(TAG, "error at sendTrackUrl :" + e.getMessage());
            }
            return false;
        }

        @Override
        public boolean downloadFile(@NonNull String url, @NonNull String path, @NonNull DownloadExtras extras) {
            if (StringUtils.isEmpty(url)) {
                return false;
            }
            boolean result = adClient.downloadFile(url, path);
            Logger.d(TAG, "download file url : " + url + ", success = " + result);
            return result;
        }

        @Override
        public boolean downloadAdExtra(@NonNull DownloadExtras downloadExtras) {
            return false;
        }
    }
}
