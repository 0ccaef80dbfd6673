/*
 * The main camera screen: it hosts a MultiCameraFragment, routes deeplinks and entry sources from
 * its launching intent, and records launch timing. onCreate sets fullscreen, records timestamps,
 * builds a DeeplinkState and dispatches startup events. initContent inflates the layout, shows the
 * camera fragment and handles the first intent. onNewIntent swaps in the new intent and handles it
 * again with the first-time flag off. onResume refreshes the global config on the first resume and
 * otherwise at most once an hour, and stores the end of home creation once per process.
 */
package com.sollanor.fuport.business.mainpage;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.RequiresApi;

import com.sollanor.fuport.common.appstate.FuCore;
import com.sollanor.fuport.common.coverage.CodeCoverageUploader;
import com.sollanor.fuport.common.events.FinishChooseEntryActivityEvent;
import com.sollanor.fuport.common.events.MainActivityCreatedEvent;
import com.sollanor.fuport.common.storage.SettingsStore;
import com.sollanor.fuport.core.HttpSceneGlobalConfig;
import com.sollanor.fuport.core.camera.MultiCameraFragment;
import com.sollanor.fuport.core.deeplink.IntentDeeplink;
import com.sollanor.fuport.core.report.EntryRouter;
import com.sollanor.fuport.datareport.manager.StatsReporter;
import com.sollanor.fuport.facade.R;
import com.sollanor.fuport.performance.AppLaunchMonitor;
import com.sollanor.fuport.uimodule.activity.BaseGalleryActivity;
import com.sollanor.fuport.upgrade.AppUpgradeUtils;
import com.sollanor.fuport.reserved.userlog.UserLogger;
import com.bytedance.dataplatform.ExperimentManager;
import com.lemon.faceu.openglfilter.gpuimage.filter.MultiSectionGroup;
import com.lemon.faceu.plugin.camera.view.CameraViewHelper;
import com.lemon.faceu.sdk.utils.Logger;
import com.lm.components.report.ReportFacade;
import com.lm.components.thread.event.Event;
import com.lm.components.thread.event.EventListener;
import com.lm.components.thread.event.EventBus;

import java.util.HashMap;

public class FuMainActivity extends BaseGalleryActivity {
    /**
     * Static, so the hourly refresh limit in onResume holds across recreated instances within one
     * process.
     */
    static long lastResumeTime;
    RelativeLayout mainContainer;
    MultiCameraFragment cameraFragment;
    /**
     * Seeded from FuCore in onCreate; while false, the next onResume forces a config refresh and
     * may mark the user as old.
     */
    private boolean hasResumedOnce;
    View mContentView;
    Handler mHandler;
    /**
     * Filled by handleDeeplink and set to null by routeEntryCase once used.
     */
    String deeplinkPage = "";
    String deeplinkUri = "";
    /**
     * On an event it restarts the scene-775 config request, refreshes experiments, writes zero to
     * four stored settings and sets a flag on FuCore.
     */
    EventListener eventListener = new EventListener() {
        @Override
        public final void onEvent(Event event) {
            new HttpSceneGlobalConfig().start(775);
            ExperimentManager.refresh();
            Logger.i("FuMainActivity", "update effect struct");
            SettingsStore.CameraPrefs.INSTANCE.setLong(20204, 0);
            SettingsStore.CameraPrefs.INSTANCE.setInt(20214, 0);
            Logger.i("FuMainActivity", "update filter struct");
            SettingsStore.CameraPrefs.INSTANCE.setLong(1013, 0);
            SettingsStore.CameraPrefs.INSTANCE.setInt(1014, 0);
            Logger.i("FuMainActivity", "login event listener");
            FuCore.instance.unusedFlagB = true;
        }
    };
    Runnable delayedRunnable = new Runnable() {
        @Override
        public final void run() {
        }
    };

    @Override
    public void setContentView(int i) {
        super.setContentView(i);
    }

    @Override
    public final boolean shouldListenOffline() {
        return false;
    }

    @Override
    public final int getContentLayout() {
        // Zero here; the layout is inflated in initContent instead.
        return 0;
    }

    @Override
    public final void initContent(FrameLayout frameLayout, Bundle bundle) {
        this.mContentView = frameLayout;
        LayoutInflater.from(this).inflate(R.layout.activity_main_viewpager, frameLayout);
        this.mainContainer = (RelativeLayout) findViewById(R.id.relativelayout_main_show);
        this.cameraFragment = (MultiCameraFragment) getSupportFragmentManager().findFragmentById(R.id.fl_fragment_content_container);
        this.cameraFragment.inScreen = true;
        this.cameraFragment.setFragmentVisible();
        // true marks the activity's first intent, which lets handleIntentEntry apply default
        // routing.
        handleDeeplink(true);
        UserLogger.logUserInfo();
    }

    @Override
    public void onNewIntent(Intent intent) {
        // The camera reset is published only for switch intents, and only once the fragment
        // exists.
        if (intent != null && intent.getBooleanExtra("mainactivity:switch", false) && this.cameraFragment != null) {
            CameraViewHelper.Helper.publishResetEvent();
        }
        super.onNewIntent(intent);
        // setIntent must come before handleDeeplink, which reads getIntent().
        setIntent(intent);
        handleDeeplink(false);
        if (!(intent == null || !intent.hasExtra("POSITION") || this.cameraFragment == null)) {
            // hasExtra guards this call, so the default of 2 applies only when the extra is not an
            // int.
            this.cameraFragment.setCameraType(intent.getIntExtra("POSITION", 2));
        }
    }

    /**
     * FLAG_FULLSCREEN and the API 19 theme are applied before super.onCreate so they are in
     * place before any content is set.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onCreate(Bundle bundle) {
        AppLaunchMonitor.splashEnd = System.currentTimeMillis();
        int i = Build.VERSION.SDK_INT;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (i <= Build.VERSION_CODES.KITKAT) {
            setTheme(R.style.AppCompatFullScreenTheme);
            Logger.i("FuMainActivity", "use compat theme");
        }
        Logger.i("FuMainActivity", "build version sdk:%d", Integer.valueOf(i));
        // Seeds the first-resume flag that onResume checks.
        this.hasResumedOnce = FuCore.instance.sameVersionUser;
        SettingsStore.CameraPrefs.INSTANCE.setInt(18, 0);
        this.mHandler = new Handler(getMainLooper());
        super.onCreate(bundle);
        DeeplinkState deeplinkState = new DeeplinkState();
        deeplinkState.mActivity = this;
        // new Handler() binds to the calling thread's looper, which here is the main thread.
        deeplinkState.mUiHandler = new Handler();
        StatsReporter.getInstance().reportEvent("main_activity_onCreate", null);
        // Launches marked is_from_start_event ask the entry chooser to finish through the event
        // bus.
        if (getIntent() != null && getIntent().getBooleanExtra("is_from_start_event", false)) {
            EventBus.instance.dispatch(new FinishChooseEntryActivityEvent());
            Logger.i("FuMainActivity", "start from event, try finish ChooseEntryActivity");
        }
        if (this.mHandler != null) {
            this.mHandler.postDelayed(this.delayedRunnable, 3000);
        }
        EventBus.instance.dispatch(new MainActivityCreatedEvent());
        Logger.i("lol", "main activity create stop");
        AppLaunchMonitor.homeCreateStart = System.currentTimeMillis();
        // Idle handlers that return false run once and are then removed from the queue.
        Looper.getMainLooper().getQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public final boolean queueIdle() {
                return false;
            }
        });
        Looper.getMainLooper().getQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public final boolean queueIdle() {
                if (!TextUtils.isEmpty(ReportFacade.INSTANCE.getDeviceInfo().getServerDeviceId())) {
                    return false;
                }
                return false;
            }
        });
    }

    /**
     * Builds an IntentDeeplink from the current intent and lets it open. When its info is not
     * initialized, this keeps the page and uri it reports and routes by entry source.
     */
    private void handleDeeplink(boolean z) {
        Intent intent = getIntent();
        IntentDeeplink intentDeeplink = new IntentDeeplink(z, intent, this);
        intentDeeplink.openDeeplink(this);
        if (!intentDeeplink.info.initialized) {
            this.deeplinkPage = intentDeeplink.info.page;
            this.deeplinkUri = intentDeeplink.info.uriString;
            StringBuilder sb = new StringBuilder("mDeeplinkPage = ");
            sb.append(this.deeplinkPage);
            sb.append(" mDeeplinkUri = ");
            sb.append(this.deeplinkUri);
            Logger.d("FuMainActivity", sb.toString());
            handleIntentEntry(intent, z);
        }
    }

    /**
     * The first matching check wins. A notify_msg_type extra routes as push and reports its type,
     * or -1 when the extra is not an int.
     */
    private void handleIntentEntry(Intent intent, boolean z) {
        if (intent.hasExtra("notify_msg_type")) {
            int intExtra = intent.getIntExtra("notify_msg_type", -1);
            EntryRouter.route("push", this);
            HashMap hashMap = new HashMap();
            hashMap.put("notify_type", String.valueOf(intExtra));
            StatsReporter.getInstance().reportEvent("notify_click_type", hashMap);
        } else if (intent.getBooleanExtra("is_push", false)) {
            routeEntryCase("push");
        } else if ("deeplink".equals(intent.getStringExtra("enter_case"))) {
            routeEntryCase("deeplink");
        } else if ("miniprogram".equals(intent.getStringExtra("enter_case"))) {
            routeEntryCase("miniprogram");
        } else {
            boolean booleanExtra = intent.getBooleanExtra("mainactivity:switch", false);
            // Plain launches route as default only for the first intent, so onNewIntent and switch
            // intents are not routed again.
            if (z && !booleanExtra) {
                EntryRouter.route("default", this);
            }
        }
    }

    /**
     * With a pending uri, routes with the page and uri and then clears both, so they are used
     * once. Otherwise push routes as push and any other case as desktop.
     */
    private void routeEntryCase(String str) {
        if (!TextUtils.isEmpty(this.deeplinkUri)) {
            EntryRouter.route(str, this, this.deeplinkPage, this.deeplinkUri);
            this.deeplinkPage = null;
            this.deeplinkUri = null;
        } else if ("push".equals(str)) {
            EntryRouter.route("push", this);
        } else {
            EntryRouter.route("desktop", this);
        }
    }

    @Override
    public void onDestroy() {
        // The coverage upload starts before super.onDestroy runs.
        CodeCoverageUploader.uploadCoverage(getApplicationContext());
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (FuCore.instance.isUpgradeTagCleared()) {
            AppUpgradeUtils.clearUpgradeRecord();
        }
        // 3600000 ms is one hour. For example, a resume 30 minutes after the last refresh skips
        // it, unless hasResumedOnce is still false.
        if (System.currentTimeMillis() - lastResumeTime > 3600000 || !this.hasResumedOnce) {
            boolean isNewUser = FuCore.instance.isNewUser;
            // Only a first resume by a user whom FuCore does not flag as new marks that user as
            // old.
            if (!this.hasResumedOnce && !isNewUser) {
                FuCore.instance.setIsOld("2");
            }
            this.hasResumedOnce = true;
            new HttpSceneGlobalConfig().start(775);
            lastResumeTime = System.currentTimeMillis();
        }
        // 0 means unset, so the first resume in a process stores the time and later resumes keep
        // it.
        if (AppLaunchMonitor.homeCreateEnd == 0) {
            AppLaunchMonitor.homeCreateEnd = System.currentTimeMillis();
        }
        MultiSectionGroup.useDynamicOrder = true;
    }
}
