/*
 * Implements SplashAd on top of the splash ad SDK. show gets the SDK's SplashAdNative once the
 * SplashAdSingleton helper is initialized, adds its view, and stamps load times in
 * AppLaunchMonitor. A click goes, by URL type, to a deep link or to AdBrowserActivity. Results
 * reach the listener through UiHandler on the main looper: message 1 means the ad ended and
 * message 2 means it was clicked. The activity and listener are held weakly, so callbacks stop
 * once either is gone.
 */
package com.sollanor.fuport.business.advertisement;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.sollanor.fuport.business.advertisement.splash.SplashAdSingleton;
import com.sollanor.fuport.business.web.webjs.AdBrowserActivity;
import com.sollanor.fuport.common.appstate.FuCore;
import com.sollanor.fuport.performance.AppLaunchMonitor;
import com.bytedance.maya.splash.ad.SplashAd;
import com.lemon.faceu.sdk.utils.Logger;
import com.lm.components.utils.ScreenUtils;
import com.ss.android.ad.splash.SplashAdActionListener;
import com.ss.android.ad.splash.SplashAdExtraInfo;
import com.ss.android.ad.splash.SplashAdFactory;
import com.ss.android.ad.splash.SplashAdInfo;
import com.ss.android.ad.splash.SplashAdNative;
import com.ss.android.ad.splash.utils.StringUtils;
import com.ss.android.ad.splash.utils.ToolUtils;
import com.ss.android.adwebview.download.AdWebViewBrowserFragment;

import java.lang.ref.WeakReference;

public final class SplashAdViewHolder implements SplashAd {
    private WeakReference<Activity> activityRef;
    /**
     * Set after a click is handled; the next onResume then sends message 1, so coming back from
     * the opened page ends the ad.
     */
    boolean adClicked;
    WeakReference<SplashAd.Listener> listener;
    /**
     * Bound to the main looper, so handleMessage runs on the main thread.
     */
    UiHandler handler;

    public SplashAdViewHolder(Activity activity, SplashAd.Listener adListener) {
        this.listener = new WeakReference<>(adListener);
        this.activityRef = new WeakReference(activity);
        this.handler = new UiHandler(Looper.getMainLooper());
    }

    @Override
    public final boolean show(ViewGroup viewGroup) {
        // adLoadStart is stamped here, and adLoadEnd is stamped in resetPerformanceTimes on every
        // return path.
        AppLaunchMonitor.adLoadStart = System.currentTimeMillis();
        SplashAdSingleton singleton = SplashAdSingleton.InstanceHolder.INSTANCE;
        SplashAdNative splashAdNative = null;
        // Without an initialized helper there is no SplashAdNative, and the ad ends at once.
        if (singleton.helper.isInitialized()) {
            splashAdNative = SplashAdFactory.getSplashAdManager(singleton.mContext).getSplashAdNative();
        }
        SplashAdNative splashAdNative2 = splashAdNative;
        if (splashAdNative2 == null) {
            Logger.d("SplashAdViewHolder", "splashAdNative = null No Ad");
            resetPerformanceTimes();
            notifyAdFinished();
            return false;
        }
        splashAdNative2.setActionListener(new SplashAdActionListener() {
            @Override
            public final void onSplashAdClick(@NonNull View view, @NonNull SplashAdInfo splashAdInfo) {
                Logger.i("SplashAdViewHolder", "onSplashAdClick time： " + SystemClock.uptimeMillis());
                SplashAdViewHolder holder = SplashAdViewHolder.this;
                String bdAdEventUrl = splashAdInfo.getUrl();
                int bdAdEventUrlType = splashAdInfo.getUrlType();
                // An empty URL sends message 1 and returns early, so adClicked stays false and
                // message 2 is not sent.
                if (TextUtils.isEmpty(bdAdEventUrl)) {
                    holder.handler.sendEmptyMessage(1);
                    return;
                }

                // Type 0 and unknown types end the ad. Types 1, 3 and 4 try a deep link first,
                // then the extra info's web URL. Type 2 opens the ad URL in the web page. For
                // example, type 3 with no app to handle it and null extra info sends message 1.
                switch (bdAdEventUrlType) {
                    case 0:
                        holder.handler.sendEmptyMessage(1);
                        break;

                    default:
                        holder.handler.sendEmptyMessage(1);
                        break;

                    case 1:
                    case 3:
                    case 4:
                        if (!(holder.tryOpenByScheme(bdAdEventUrl))) {
                            SplashAdExtraInfo splashAdExtraInfo = splashAdInfo.getExtraAdInfo();

                            if (splashAdExtraInfo == null || !holder.openWebActivity(splashAdInfo.getAdId(), splashAdExtraInfo.getAdWebUrl(), splashAdInfo.getLogExtra(), splashAdInfo.getWebTitle())) {
                                holder.handler.sendEmptyMessage(1);
                                break;
                            }
                            break;
                        }
                        break;

                    case 2:
                        if (!(holder.openWebActivity(splashAdInfo.getAdId(), splashAdInfo.getUrl(), splashAdInfo.getLogExtra(), splashAdInfo.getWebTitle()))) {
                            holder.handler.sendEmptyMessage(1);
                            break;
                        }
                        break;
                }


                // Reached for every non-empty URL, even after message 1 was queued. The handler
                // runs messages in order, so a failed open gives the listener an end callback and
                // then a click callback.
                holder.adClicked = true;
                holder.handler.sendEmptyMessage(2);

            }

            @Override
            public final void onSplashAdEnd(@NonNull View view) {
                Logger.i("SplashAdViewHolder", "onSplashAdEnd time： " + SystemClock.uptimeMillis());
                // Ends through the handler so the listener runs on the main looper; splashStart is
                // stamped right after.
                SplashAdViewHolder.this.handler.sendEmptyMessage(1);
                AppLaunchMonitor.splashStart = System.currentTimeMillis();
            }
        });
        // Built with FuCore.mContext rather than the held activity.
        ViewGroup splashAdView = splashAdNative2.getSplashAdView(FuCore.mContext);
        if (splashAdView != null) {
            Activity currentActivity = this.activityRef.get();
            // On a notched screen, unless ScreenUtils.checkOppoNotch is true, FLAG_FULLSCREEN is
            // cleared and FLAG_FORCE_NOT_FULLSCREEN is added, so the window is not fullscreen
            // while the ad shows.
            if (currentActivity != null && ScreenUtils.instance.getNotchStatusBarHeight(currentActivity) > 0 && !ScreenUtils.checkOppoNotch(currentActivity)) {
                currentActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                currentActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            }
            Logger.i("SplashAdViewHolder", "show ad");
            // Adds the ad view to the given container; the SDK callbacks above decide when the ad
            // ends.
            viewGroup.addView(splashAdView);
            resetPerformanceTimes();
            return true;
        }
        Logger.d("SplashAdViewHolder", "splashView = null No Ad");
        resetPerformanceTimes();
        notifyAdFinished();
        return false;
    }

    final boolean tryOpenByScheme(String url) {
        if (StringUtils.isEmpty(url)) {
            return false;
        }
        try {
            Uri uri = Uri.parse(url);
            Uri target = uri;
            String scheme = uri.getScheme();
            if ("sslocal".equals(scheme)) {
                target = Uri.parse(url.replace(scheme, "faceuoverseas"));
            }

            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(target);
            // Starts only when an installed app handles the intent. Returns false when no app
            // handles it or the activity is gone.
            if (ToolUtils.isInstalledApp(FuCore.mContext, intent)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Activity activity = this.activityRef.get();
                if (activity != null) {
                    activity.startActivity(intent);
                    return true;
                }
            }
        } catch (Exception e) {
            Logger.e("SplashAdViewHolder", "error at tryOpenByScheme :" + e.getMessage());
            return false;
        }

        return false;
    }

    /**
     * Starts AdBrowserActivity with the SDK fragment arguments, built from adId, logExtra and url,
     * in BUNDLE_EXTRA and the title in TITLE_EXTRA. Returns false for an empty URL, a collected
     * activity or any exception, and the click handler then ends the ad.
     */
    final boolean openWebActivity(long adId, String url, String logExtra, String title) {
        if (StringUtils.isEmpty(url)) {
            return false;
        }
        try {
            Activity activity = this.activityRef.get();
            if (activity != null) {
                // Stamps when the detail page was opened.
                AppLaunchMonitor.adDetailSource = System.currentTimeMillis();

                Bundle bundle = new AdWebViewBrowserFragment.ArgumentsBuilder(adId, logExtra, url).buildArguments();
                Intent intent = new Intent(activity, AdBrowserActivity.class);
                intent.putExtra("BUNDLE_EXTRA", bundle);
                intent.putExtra("TITLE_EXTRA", title);
                activity.startActivity(intent);
                Logger.i("SplashAdViewHolder", "open to webview");
                return true;
            }
        } catch (Exception e) {
            Logger.e("SplashAdViewHolder", "error at openWebActivity :" + e.getMessage());
        }
        return false;

    }

    @Override
    public final void onResume() {
        // Only after a click: coming back to this screen ends the ad through message 1.
        if (this.adClicked) {
            this.handler.sendEmptyMessage(1);
        }
    }

    /**
     * Stamps adLoadEnd and adDetailEnd with the current time; adDetailEnd is stamped again when
     * the listener is notified.
     */
    private static void resetPerformanceTimes() {
        AppLaunchMonitor.adLoadEnd = System.currentTimeMillis();
        AppLaunchMonitor.adDetailEnd = System.currentTimeMillis();
    }

    /**
     * On the main thread it calls onSplashAdEnd directly if the listener is still alive. On any
     * other thread it posts message 1, which brings the call back here on the main looper.
     */
    final void notifyAdFinished() {
        if (isMainThread()) {
            if (this.listener.get() != null) {
                this.listener.get().onSplashAdEnd();
                AppLaunchMonitor.adDetailEnd = System.currentTimeMillis();
                return;
            }
            return;
        }
        this.handler.sendEmptyMessage(1);
    }

    static boolean isMainThread() {
        // Compares the calling thread's looper with the main looper.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    final class UiHandler extends Handler {
        public UiHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(Message message) {
            // Message 1 ends the ad and message 2 reports a click; any other code is ignored.
            switch (message.what) {
                case 1:
                    SplashAdViewHolder.this.notifyAdFinished();
                    return;
                case 2:
                    SplashAdViewHolder splashAdViewHolder = SplashAdViewHolder.this;
                    if (SplashAdViewHolder.isMainThread()) {
                        if (splashAdViewHolder.listener.get() != null) {
                            splashAdViewHolder.listener.get().onSplashAdClick();
                            AppLaunchMonitor.adDetailEnd = System.currentTimeMillis();
                            return;
                        }
                        return;
                    }
                    splashAdViewHolder.handler.sendEmptyMessage(2);
                    return;
                default:
                    return;
            }
        }
    }
}
