/*
 * Shows a captured photo on the decorate page, lets the user pick a watermark, and turns the photo
 * plus its drawn overlay into saved, shared or published JPEG files. The path from the arguments
 * is decoded on an IO thread and shown in pictureView. captureEditedBitmap draws canvasContainer
 * over a mutable copy of the photo, applyWatermarkAndSave stamps the selected mark, and
 * writeBitmapToFile writes the file. Results come back on the main thread through SaveCallback and
 * go to editorListener, galleryCallback or the share layout. The watermark choice lives in static
 * AppConfig fields, and the two EventBus listeners added in onViewReady are removed in
 * onDestroyView.
 */
package com.sollanor.fuport.business.decorate;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.android.maya_faceu_android.record.record.IRecordDelegate;
import com.sollanor.fuport.business.guidance.ScoreGuideManager;
import com.sollanor.fuport.business.operation.view.OperationBannerView;
import com.sollanor.fuport.business.remotesettings.ShareSettingsFacade;
import com.sollanor.fuport.common.appstate.FuCore;
import com.sollanor.fuport.common.bitmap.BitmapUtil;
import com.sollanor.fuport.common.bitmap.FileStorage;
import com.sollanor.fuport.common.bitmap.GlobalConfig;
import com.sollanor.fuport.common.bitmap.ScreenInfo;
import com.sollanor.fuport.common.effectstg.EffectInfo;
import com.sollanor.fuport.common.effectstg.EffectStgManager;
import com.sollanor.fuport.common.events.ReqResumeCameraEvent;
import com.sollanor.fuport.common.events.RefreshSurfaceEvent;
import com.sollanor.fuport.common.events.ShootActionEvent;
import com.sollanor.fuport.common.events.StringResEvent;
import com.sollanor.fuport.common.events.UrlPayloadEvent;
import com.sollanor.fuport.common.storage.SettingsStore;
import com.sollanor.fuport.common.shareconfigstg.ShareConfigManager;
import com.sollanor.fuport.common.utlis.AppConfig;
import com.sollanor.fuport.common.utlis.WatermarkInfo;
import com.sollanor.fuport.contants.Constants;
import com.sollanor.fuport.contants.SavePaths;
import com.sollanor.fuport.core.camera.view.CameraBgView;
import com.sollanor.fuport.core.deeplink.StickerShareHelper;
import com.sollanor.fuport.core.launch.init.ShareModuleInit;
import com.sollanor.fuport.datareport.manager.StatsReporter;
import com.sollanor.fuport.decorate.data.FaceuPublisherData;
import com.sollanor.fuport.decorate.report.ReportParams;
import com.sollanor.fuport.editor.panel.a.EditData;
import com.sollanor.fuport.effect.camerareport.FaceuPublishReportService;
import com.sollanor.fuport.facade.R;
import com.sollanor.fuport.followingshot.FsReportManager;
import com.sollanor.fuport.uimodule.activity.UiFragment;
import com.sollanor.fuport.uimodule.view.DialogTipsTextView;
import com.lemon.ltcommon.util.NetworkUtils;
import com.lemon.faceu.openglfilter.core.FilterCore;
import com.lemon.faceu.plugin.camera.decorate.DecorateManager;
import com.lemon.faceu.sdk.utils.Logger;
import com.lm.components.share.pojo.ShareStrategy;
import com.lm.components.thread.event.Event;
import com.lm.components.thread.event.EventListener;
import com.lm.components.thread.event.EventBus;
import com.lm.components.threadpool.ThreadPools;
import com.lm.components.imagecache.ImageLoader;
import com.lm.components.permission.PermissionChecker;
import com.lm.components.utils.ClickGuard;
import com.lm.components.utils.CompositeDeviceChecker;
import com.lm.components.utils.CountryCodeUtils;
import com.lm.components.utils.DeviceUtils;
import com.lm.components.utils.DirUtils;
import com.lm.components.utils.DisplayUtils;
import com.lm.components.utils.ToastUtils;
import com.lm.cvlib.CvlibManager;
import com.lm.share.ShareBitmapUtils2;
import com.lm.share.ShareDialogHelper;
import com.lm.share.ShareDispatcher;
import com.lm.share.ShareFlags;
import com.lm.share.ShareLauncher;
import com.lm.share.ShareSdk;
import com.lm.share.ShareVideoTypes;
import com.lm.share.ShareParams.Builder;
import com.lm.share.ShareParams.ShareInfo;
import com.lm.share.pojo.ShareAppType;
import com.lm.share.view.ChooseShareLayout;
import com.lm.share.view.SharePlatformLayout;


import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class FragmentDecoratePicture extends BaseDecorateFragment {
    private static final String TAG = "FragmentDecorate.Picture";
    /**
     * Set to the entry time in onCreate and sent as the timestamp of each ShootActionEvent this
     * page dispatches. It stays -1 when the fragment is recreated from saved state, because that
     * path finishes before the assignment.
     */
    long startTime = -1;
    /**
     * From the is_from_main_shot_page argument. When true, showing the picture sends
     * ReqResumeCameraEvent. A successful save then closes the page with result 8888 after 700 ms,
     * unless finishAfterVolumeSave returns true.
     */
    boolean fromMainShotPage = false;
    private String pictureUuid;
    /**
     * Created lazily in onViewReady and used only to post the 500 ms ImageAdjustTask.
     */
    private Handler delayHandler = null;
    private boolean needCollectFacialData = false;
    ScoreGuideManager guidanceHelper;
    /**
     * Selector panel built in onViewReady and attached to rootLayout2 on each watermark tap.
     * Having a parent means it is on screen, which onKeyDown checks before it lets back or volume
     * keys close it.
     */
    WaterMarkSelectLayout watermarkSelectView;
    /**
     * Created by onSaveAnimationEnd. While it is non-null, dismissWatermarkTips stores the tip as
     * shown each time it runs.
     */
    private PopupWindow watermarkTipsPopup;
    /**
     * Handles WaterMarkTipsEvent. The event is cast to StringResEvent, so any other event type on
     * that key fails the cast; its string id and color go to showTipsText.
     */
    private EventListener watermarkTipsListener = new EventListener() {
        @Override
        public final void onEvent(Event event) {
            StringResEvent tipsEvent = (StringResEvent) event;
            showTipsText(tipsEvent.stringResId, tipsEvent.color);
        }
    };
    ImageView pictureView;
    /**
     * Pixels the watermark was lifted when the selector opened. onDismissStart animates back by
     * the same amount and sets it to 0, so 0 means the watermark sits in its normal place.
     */
    int panelOffset;
    /**
     * Source photo path from the decorate_pic_path argument, empty by default. Each decode of the
     * photo reads it, and an empty value makes getBitmap and decodeBitmapSafe return
     * DecorateManager's taken picture instead.
     */
    protected String decoratePicPath;
    /**
     * Set to null after each publish, right before the cache task is queued.
     */
    String pendingBitmapPath;
    /**
     * When non-empty, onSaveAndSendClicked publishes this file directly instead of saving the
     * picture again.
     */
    String savedPicturePath;
    /**
     * Map icon decoded once in onViewReady and shown beside a chosen location name.
     */
    Bitmap watermarkIcon;
    /**
     * Destroyed in onDestroyView when it has been set.
     */
    CvlibManager cvlibManager;
    private EventListener emptyListener = new EventListener() {
        @Override
        public void onEvent(Event event) {
        }
    };
    /**
     * Handles LocationSelectedEvent, a UrlPayloadEvent whose url field carries the location name.
     * The name is stored in AppConfig.watermarkLocation first. An empty name reverts the watermark
     * to the CAMERA text and clears the icon; any other name shows the map icon with that text.
     */
    private EventListener locationSelectedListener = new EventListener() {
        @Override
        public final void onEvent(Event event) {
            UrlPayloadEvent urlEvent = (UrlPayloadEvent) event;
            AppConfig.watermarkLocation = urlEvent.url;
            if (TextUtils.isEmpty(urlEvent.url)) {
                FragmentDecoratePicture.this.resetWatermarkToCamera();
            } else {
                FragmentDecoratePicture.this.waterMarkView.setIcon(FragmentDecoratePicture.this.watermarkIcon);
                FragmentDecoratePicture.this.waterMarkView.setDrawText(urlEvent.url);
            }
        }
    };
    /**
     * Callbacks from the selector panel: one when a mark is picked and one when the panel starts
     * to close.
     */
    private WaterMarkSelectLayout.OnWaterMarkSelectListener watermarkSelectListener = new WaterMarkSelectLayout.OnWaterMarkSelectListener() {
        // index selects from AppConfig.watermarkInfos. Type 2 shows today's date. Type 3 is
        // location: it warns when offline, asks for permission, and shows "CAMERA" until
        // permission exists. Any other type clears the text.
        @Override
        public final void onWaterMarkSelected(int index) {
            WatermarkInfo info = AppConfig.watermarkInfos.get(index);
            // The mark image is applied before the text below, so for remote marks the text can
            // appear before the image arrives.
            if (info.localRes) {
                waterMarkView.setImageResource(info.markRes);
            } else {
                // Remote marks load asynchronously, and the loaded bitmap is handed to
                // FragmentDecoratePictureWatermarkLoadCallback.
                ImageLoader.INSTANCE.loadImage(getContext(), info.markUrl, new FragmentDecoratePictureWatermarkLoadCallback(FragmentDecoratePicture.this));
            }
            if (info.type == 2) {
                showDateWatermark();
            } else if (info.type == 3) {
                if (!NetworkUtils.isConnected()) {
                    showTipsText(R.string.str_network_tip_invalid, -34182);
                }
                if (!hasPermission) {
                    requestLocationPermission();
                }
                resetWatermarkIfNeeded();
            } else {
                waterMarkView.setDrawText("");
            }
            // Reported for each pick, whatever the mark type, with name, id and category id as
            // strings.
            Map<String, String> params = new HashMap<>();
            params.put("watermark", info.name);
            params.put("watermark_id", String.valueOf(info.id));
            params.put("watermark_category_id", String.valueOf(info.categoryId));
            StatsReporter.reportEvent("click_watermark_option_detail", params);
        }

        // Undoes the lift made by the selector listener. panelOffset is non-zero only after a
        // lift, and phones lift only for ratios 0 and 1, so on a ratio 2 phone nothing moves.
        @Override
        public final void onDismissStart() {
            if ((cameraRatio != 2 || CompositeDeviceChecker.INSTANCE.isTabletLayout()) && panelOffset != 0) {
                // Runs from -panelOffset, where the lift animation left the view with fillAfter,
                // back to 0. Ratio 0 takes 300 ms and other ratios take 10 ms.
                TranslateAnimation translate = new TranslateAnimation(0.0F, 0.0F, -panelOffset, 0.0F);
                translate.setFillAfter(true);
                if (cameraRatio == 0) {
                    translate.setDuration(300L);
                } else {
                    translate.setDuration(10L);
                }
                // Reset before the animation starts, so a second dismiss call finds 0 and does
                // nothing.
                panelOffset = 0;
                waterMarkView.startAnimation(translate);
            }
        }
    };
    /**
     * Passed to showOperationBanner in onViewReady when no business sticker bar is shown.
     */
    OperationBannerView.BannerCallback bannerListener = new FragmentDecoratePictureBannerCallback(this);

    /**
     * Runs on each start. locationPermissions must be set here before requestLocationPermission
     * can use it, and AppConfig.initWatermarks prepares the shared watermark list that selection,
     * binding and saving all read.
     */
    @Override
    public void onStart() {
        super.onStart();
        locationPermissions = new String[]{"android.permission.ACCESS_FINE_LOCATION"};
        AppConfig.initWatermarks();
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Set before super.onCreate, so the picture type 1 is already in place while the base
        // class's onCreate runs.
        mediaType = 1;
        super.onCreate(bundle);
        // A non-null bundle means the system recreated the fragment. The page closes, and none of
        // the argument reads, reporting or timing below runs.
        if (bundle != null) {
            Logger.i("FragmentDecorate.Picture", "finish when auto create");
            finishOnMainThread(false);
        } else {
            // Without arguments the defaults stand: previewScale 1.0 and an empty decoratePicPath,
            // which leads to the DecorateManager fallback bitmap.
            if (getArguments() != null) {
                recordIntroFrom = getArguments().getInt("record_intro_from", 0);
                previewScale = getArguments().getFloat("content_ratio", 1.0F);
                pictureUuid = getArguments().getString("take_picture_uuid", "");
                needCollectFacialData = getArguments().getBoolean("is_need_collect_facial_data", false);
                fromMainShotPage = getArguments().getBoolean("is_from_main_shot_page", false);
                decoratePicPath = getArguments().getString("decorate_pic_path", "");
            }

            startTime = System.currentTimeMillis();
            guidanceHelper = new ScoreGuideManager(getActivity());
            // The enter_edit_page JSON is built and reported on the reportData thread, not on the
            // main thread.
            ThreadPools.obtainHandler("reportData").post(new Runnable() {
                @Override
                public final void run() {
                    JSONObject params = buildReportParams(1);
                    FaceuPublishReportService.CameraReportManager.getInstance().fillPostParams(params, "pic");
                    StatsReporter.reportEventJson("enter_edit_page", params);
                }
            });
            // Records the picture channel for the share module before any share happens.
            ShareVideoTypes.lastShareChannel = "pic";
        }
    }

    /**
     * For ratio 3, the 16:9 case in layoutPicture, the container turns white and the answer
     * follows whether a navigation bar exists. Other ratios never ignore a navigation change.
     */
    @Override
    protected final boolean shouldIgnoreNavChange(View view) {
        if (cameraRatio == 3) {
            decorateView.setBackgroundColor(getResources().getColor(R.color.white));
            return hasNavBar;
        } else {
            return false;
        }
    }

    /**
     * The banner margin is recomputed after the base class has moved the buttons. The same applies
     * in layoutButtonsDefault.
     */
    @Override
    protected final void layoutButtonsBottom() {
        super.layoutButtonsBottom();
        if (operationBanner != null) {
            updateBannerMargin();
        }

    }

    @Override
    protected final void layoutButtonsDefault() {
        super.layoutButtonsDefault();
        if (operationBanner != null) {
            updateBannerMargin();
        }

    }

    /**
     * Auto-save runs only when the save_picture permission has not been denied and the media type
     * is 1 or 3. A plain effect saves through the Rx auto-save source. An unlock or shareable
     * sticker saves after a 300 ms delay through saveAfterDelay, and its copied report params are
     * kept in CameraReportManager.location.
     */
    @Override
    protected final void initShareMode() {
        if (!PermissionChecker.isPermissionDenied("save_picture")) {
            if (mediaType == 1 || mediaType == 3) {
                Logger.i("FragmentDecorate.Picture", "automatic save picture");
                // The buttons stay disabled until a save callback calls enableButtons, or until
                // handleSaveResult does so on a failed save.
                disableButtons();
                EffectStgManager estgManager = EffectStgManager.getInstance();
                EffectInfo eFInfo = estgManager.getEffect(mEffectId);
                if (!StickerShareHelper.isUnlockShare(eFInfo) && !StickerShareHelper.isShareable(eFInfo)) {
                    Observable.create(new FragmentDecoratePictureAutoSaveSource(this)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new FragmentDecoratePictureAutoSaveResultConsumer(this));
                } else {
                    saveAfterDelay(true);
                }

                ShootActionEvent actionEvent = new ShootActionEvent();
                // actionType -1 marks a save, as in startSave and onSaveAndSendClicked;
                // onBeforeShare sends 0. The event goes out at once, before the asynchronous save
                // finishes.
                actionEvent.actionType = -1;
                actionEvent.enabled = cameFromMultiCamera;
                actionEvent.timestamp = startTime;
                EventBus.instance.dispatch(actionEvent);
                hasSaveBehavior = true;
                // Built the same way as the report in startSave: base params, the remove_acne
                // flag, enter_from, save enter info and text params.
                JSONObject report = buildReportParams(1);
                addRemoveAcneParam(report);
                FaceuPublishReportService.CameraReportManager.getInstance().fillEnterFrom(report);
                putSaveEnterFrom(report);
                putTextParams(report);
                EffectInfo efinfo = EffectStgManager.getInstance().getEffect(mEffectId);
                if (StickerShareHelper.isUnlockShare(efinfo) || StickerShareHelper.isShareable(efinfo)) {
                    FaceuPublishReportService.CameraReportManager.getInstance().setDefaultEnterFrom(StickerShareHelper.getShareHintKey(efinfo));
                    // The copy, with enter_from added, page pic and flag 0, is stored as a JSON
                    // string in the report manager's location field.
                    JSONObject jobj = FaceuPublishReportService.CameraReportManager.getInstance().copyWithParams(ReportParams.addEnterFrom(report), "pic", "0");
                    FaceuPublishReportService.CameraReportManager.getInstance().location = jobj.toString();
                }

                StatsReporter.reportEventJson("picture_save_picture", report);
            }
        }
    }

    /**
     * Both views are looked up before super.onViewReady, so they are already set while the base
     * class's setup runs.
     */
    @Override
    public final void onViewReady(View view, Bundle bundle) {
        pictureView = view.findViewById(R.id.iv_decorate_picture);
        decorateView = view.findViewById(R.id.iv_decorate_picture_container);
        super.onViewReady(view, bundle);
        // Created with the app context and attached only when the watermark is tapped.
        watermarkSelectView = new WaterMarkSelectLayout(FuCore.mContext);
        watermarkSelectView.setFragmentDecoratePicture(this);
        watermarkSelectView.setOnWaterMarkSelectLsn(watermarkSelectListener);
        // Runs on each tap of the watermark: closes the tip, shows the selector panel and lifts
        // the watermark when the panel would cover it.
        View.OnClickListener selectorListener = new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The tip asked for this tap, and the selector covers its place.
                dismissWatermarkTips();
                // Detaching first stops a second tap from adding a view that already has a parent,
                // which ViewGroup.addView rejects with an exception.
                ViewGroup parent = (ViewGroup) watermarkSelectView.getParent();
                if (parent != null) {
                    parent.removeView(watermarkSelectView);
                }

                rootLayout2.addView(watermarkSelectView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                Animation anim = AnimationUtils.loadAnimation(FuCore.mContext, R.anim.anim_watermark_selector_up);
                // lift the watermark so the selector panel does not cover it
                if (CompositeDeviceChecker.INSTANCE.isTabletLayout()) {
                    // Tablets lift only when the watermark's top margin is in the lower half of
                    // the display. The lift is the panel height plus any gap between the real
                    // screen height and the display height: a 300 px panel, real height 2400 and
                    // display 2280 give 420.
                    if (((RelativeLayout.LayoutParams) waterMarkView.getLayoutParams()).topMargin > ScreenInfo.getDisplayMetrics().heightPixels / 2) {
                        if (DeviceUtils.getRealScreenHeight() > ScreenInfo.getDisplayMetrics().heightPixels) {
                            panelOffset = (int) FuCore.mContext.getResources().getDimension(R.dimen.watermark_selector_panel_height) + (DeviceUtils.getRealScreenHeight() - ScreenInfo.getDisplayMetrics().heightPixels);
                        } else {
                            panelOffset = (int) FuCore.mContext.getResources().getDimension(R.dimen.watermark_selector_panel_height);
                        }

                        TranslateAnimation translateAnimation = new TranslateAnimation(0.0F, 0.0F, 0.0F, -panelOffset);
                        translateAnimation.setFillAfter(true);
                        translateAnimation.setDuration(300L);
                        waterMarkView.startAnimation(translateAnimation);
                    }
                } else if (phoneDirection != 0 && phoneDirection != 3) {
                    if (cameraRatio == 0) {
                        if (((RelativeLayout.LayoutParams) waterMarkView.getLayoutParams()).topMargin > ScreenInfo.getDisplayMetrics().heightPixels / 2) {
                            if (DeviceUtils.getRealScreenHeight() > ScreenInfo.getDisplayMetrics().heightPixels) {
                                panelOffset = (int) FuCore.mContext.getResources().getDimension(R.dimen.watermark_selector_panel_height) + (DeviceUtils.getRealScreenHeight() - ScreenInfo.getDisplayMetrics().heightPixels);
                            } else {
                                panelOffset = (int) FuCore.mContext.getResources().getDimension(R.dimen.watermark_selector_panel_height);
                            }

                            TranslateAnimation translateAnimation = new TranslateAnimation(0.0F, 0.0F, 0.0F, -panelOffset);
                            translateAnimation.setFillAfter(true);
                            translateAnimation.setDuration(300L);
                            waterMarkView.startAnimation(translateAnimation);
                        }
                    } else if (cameraRatio == 1) {
                        // Ratio 1 lifts by exactly the overlap between the watermark's bottom edge
                        // and the panel top: top 1800, height 100, display 2000 and panel 300 give
                        // 1900 - 1700 = 200, animated over 100 ms.
                        RelativeLayout.LayoutParams par = (RelativeLayout.LayoutParams) waterMarkView.getLayoutParams();
                        int panelHeight = (int) FuCore.mContext.getResources().getDimension(R.dimen.watermark_selector_panel_height);
                        if (par.topMargin + par.height > ScreenInfo.getDisplayMetrics().heightPixels - panelHeight) {
                            panelOffset = par.topMargin + par.height - (ScreenInfo.getDisplayMetrics().heightPixels - panelHeight);
                            TranslateAnimation translateAnimation = new TranslateAnimation(0.0F, 0.0F, 0.0F, -panelOffset);
                            translateAnimation.setFillAfter(true);
                            translateAnimation.setDuration(100L);
                            waterMarkView.startAnimation(translateAnimation);
                        }
                    }
                }

                // The panel slides up after the watermark lift has been started.
                watermarkSelectView.startAnimation(anim);
                StatsReporter.reportEvent("open_watermark_option", (Map<String, String>) null);
            }
        };
        watermarkIcon = BitmapFactory.decodeResource(FuCore.mContext.getResources(), com.sollanor.fuport.common.R.drawable.watermark_ic_map_w);
        waterMarkView.setOnClickListener(selectorListener);
        // A second onViewReady reuses the existing handler.
        if (delayHandler == null) {
            delayHandler = new Handler();
        }

        // A publish entry lays the picture out at once. Otherwise layout waits 500 ms in
        // ImageAdjustTask.
        if (isPublishEnter) {
            layoutPicture(pictureView);
        } else {
            delayHandler.postDelayed(new ImageAdjustTask(this), 500L);
        }

        // Restores the view for the mark already selected. Location (type 3) starts from the
        // CAMERA text and keeps it while permission is missing; date (type 2) shows today's date.
        WatermarkInfo info = AppConfig.watermarkInfos.get(AppConfig.selectedWatermarkId);
        if (info.type == 3) {
            resetWatermarkToCamera();
            resetWatermarkIfNeeded();
        } else if (info.type == 2) {
            showDateWatermark();
        }

        // Removed in onDestroyView. A listener left registered would keep this fragment reachable
        // from the bus.
        EventBus.instance.addListener("WaterMarkTipsEvent", watermarkTipsListener);
        EventBus.instance.addListener("LocationSelectedEvent", locationSelectedListener);
        EffectStgManager estgManager = EffectStgManager.getInstance();
        EffectInfo efInfo = estgManager.getEffect(mEffectId);
        // Business stickers get their own effect bar unless this is a follow shot. Every other
        // case shows the operation banner for the picture page.
        if (efInfo != null && efInfo.isBusinessSticker() && !isFollowShot) {
            showEffectBar(efInfo);
        } else {
            showOperationBanner("picture", bannerListener);
        }

        toolLayout.resetButtonStyles();
    }

    /**
     * Only the watermark's visibility follows the flag: GONE when touch is disabled, VISIBLE
     * otherwise.
     */
    @Override
    protected final void setTouchEnabled(boolean enabled) {
        if (enabled) {
            waterMarkView.setVisibility(View.VISIBLE);
        } else {
            waterMarkView.setVisibility(View.GONE);
        }
    }

    /**
     * Clears the stored location as well as the icon, so later code reading
     * AppConfig.watermarkLocation sees no location.
     */
    private void resetWatermarkToCamera() {
        AppConfig.watermarkLocation = "";
        waterMarkView.setIcon(null);
        waterMarkView.setDrawText("CAMERA");
    }

    /**
     * Keeps the CAMERA text while location permission is missing; with permission it leaves the
     * current text alone.
     */
    private void resetWatermarkIfNeeded() {
        if (!hasPermission) {
            resetWatermarkToCamera();
        }
    }

    /**
     * Uses the device clock at call time with a fixed month and day pattern in the China locale.
     * The text is set once, so it stays unchanged past midnight until the mark is selected again
     * or the view is rebuilt.
     */
    private void showDateWatermark() {
        waterMarkView.setIcon(null);
        SimpleDateFormat formatter = new SimpleDateFormat("MM月dd日", Locale.CHINA);
        Date date = new Date(System.currentTimeMillis());
        waterMarkView.setDrawText(formatter.format(date));
    }

    /**
     * Exposes the base class's location permission flag.
     */
    public final boolean hasLocationPermission() {
        return hasPermission;
    }

    /**
     * Requests closer than 1000 ms apart are dropped. The result goes to the base class under
     * request code REQUEST_LOCATION. locationPermissions is filled in onStart.
     */
    public final void requestLocationPermission() {
        if (ClickGuard.isAllowed(1000L)) {
            requestPermissions(locationPermissions, REQUEST_LOCATION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * True only when watermarks are enabled, phoneDirection is 1 and the watermark tip is due. The
     * same direction check decides whether onSaveAnimationEnd shows the popup.
     */
    @Override
    public final boolean hasPendingUi() {
        if (!AppConfig.watermarkEnabled) {
            return false;
        } else if (phoneDirection != 1) {
            return false;
        } else {
            return shouldShowWaterMarkTip();
        }
    }

    /**
     * Any key closes the tip first. Back (4) and volume up and down (24, 25) close the selector
     * when it is attached and are consumed.
     */
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        dismissWatermarkTips();
        switch (keyCode) {
            case 4:
            case 24:
            case 25:
                WaterMarkSelectLayout selectLayout = watermarkSelectView;
                boolean handled = (ViewGroup) selectLayout.getParent() != null;
                if (handled) {
                    watermarkSelectView.dismiss();
                }

                // There is no break, so an unhandled back or volume key drops into default and
                // reaches the base class.
                if (handled) {
                    return true;
                }
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Shows the one-time tip pointing at the watermark after the save animation. It is skipped
     * when the page was entered with the save flag or when the tip is not due.
     */
    @Override
    protected final void onSaveAnimationEnd() {
        if (hasSaveEnterFlag) {
            return;
        }

        if (!shouldShowWaterMarkTip()) {
            return;
        }
        Context context = FuCore.mContext;
        DialogTipsTextView tips = new DialogTipsTextView(context);
        tips.setText(context.getString(R.string.str_click_to_select_more_watermark));
        tips.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0F);
        tips.setTextColor(Color.WHITE);
        tips.setArrowCenterOffsetX(-DisplayUtils.dpToPx(30.0F));
        // In Japan the popup is still built and shown, but its text view is hidden.
        if (CountryCodeUtils.isJapan()) {
            tips.setVisibility(View.GONE);
        }

        int padding = DisplayUtils.dpToPx(11.0F);
        tips.setPadding(padding, padding, padding, padding);
        // The popup takes neither touches nor focus, so taps reach the page underneath.
        watermarkTipsPopup = new PopupWindow(tips, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        watermarkTipsPopup.setBackgroundDrawable(new ColorDrawable(0));
        watermarkTipsPopup.setOutsideTouchable(true);
        watermarkTipsPopup.setTouchable(false);
        watermarkTipsPopup.setFocusable(false);
        watermarkTipsPopup.setAnimationStyle(R.style.anim_pop_show);
        // Shown only in direction 1, above the watermark. The y offset moves up by the watermark
        // height plus 18 dp. The x offset centres a 72 dp box on it: 72 dp = 216 px and a 120 px
        // wide mark give (216 - 120) / 2 = 48 px to the left.
        if (phoneDirection == 1) {
            int popupHeight = waterMarkView.getMeasuredHeight() + DisplayUtils.dpToPx(18.0F);
            int popupOffset = (DisplayUtils.dpToPx(72.0F) - waterMarkView.getWidth()) / 2;
            // Nothing shows once the content view is destroyed or the fragment is detached. An
            // exception from showAsDropDown is caught, and show_tips is still reported after it.
            if (!isContentViewDestroyed() && !isDetached()) {
                try {
                    watermarkTipsPopup.showAsDropDown(waterMarkView, -popupOffset, -popupHeight);
                } catch (Exception e) {
                }

                Map<String, String> params = new HashMap<>();
                params.put("tips", "watermark");
                StatsReporter.reportEvent("show_tips", params);
            }

        }
    }

    /**
     * Tablet layout. pictureView and canvasContainer are sized from DeviceUtils screen sizes, then
     * the photo is decoded on an IO thread and shown on the main thread.
     */
    private void layoutPictureFullscreen(ImageView image) {
        final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) image.getLayoutParams();
        boolean hasAdjust = true;
        // Ratio 2 is a square of screen width. Ratio 1 fills the screen with equal side margins of
        // half the width beyond a 3:4 box: width 2560 and height 1600 give 2560 - 1200 = 1360, so
        // margins of 680. Ratio 1 and unknown ratios clear hasAdjust, which forces FIT_XY later.
        if (cameraRatio == 2) {
            params.height = DeviceUtils.getScreenWidth();
            params.width = DeviceUtils.getScreenWidth();
        } else if (cameraRatio == 1) {
            params.height = DeviceUtils.getScreenHeight();
            params.width = DeviceUtils.getScreenWidth();
            double overflow = (double) DeviceUtils.getScreenWidth() - 0.75D * (double) DeviceUtils.getScreenHeight();
            params.rightMargin = (params.leftMargin = (int) overflow / 2);
            hasAdjust = false;
        } else if (cameraRatio == 0) {
            params.width = DeviceUtils.getScreenWidth();
            params.height = DeviceUtils.getRealScreenHeight();
        } else {
            hasAdjust = false;
        }

        // A publish entry fills the parent from the top. Otherwise the
        // picture starts below ScreenInfo.cachedHeight.
        if (isPublishEnter) {
            params.topMargin = 0;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            params.topMargin = ScreenInfo.cachedHeight;
        }

        image.setLayoutParams(params);
        // The overlay container gets the same params object, so drawings line up with the picture.
        canvasContainer.setLayoutParams(params);
        final boolean canAdjust = hasAdjust;
        Observable.create(new ObservableOnSubscribe<Bitmap>() {
            @Override
            public final void subscribe(ObservableEmitter<Bitmap> emitter) {
                Bitmap bitmap = null;
                if (isPublishEnter) {
                    // In a publish entry, a positive EXIF degree gives a rotated decode and zero
                    // gives a sampled decode. Other entries use a full decode through getBitmap.
                    int degree = BitmapUtil.readPictureDegree(decoratePicPath);
                    if (degree > 0) {
                        bitmap = BitmapUtil.rotateFile(degree, decoratePicPath);
                    } else {
                        bitmap = decodeBitmapSafe(decoratePicPath);
                    }
                } else {
                    bitmap = getBitmap(decoratePicPath);
                }

                // A null bitmap emits nothing, so the picture stays empty and ReqResumeCameraEvent
                // is not sent.
                if (bitmap != null) {
                    emitter.onNext(bitmap);
                } else {
                    Logger.i("FragmentDecorate.Picture", "get empty pic bitmap");
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnNext(new Consumer() {
            @Override
            public final void accept(Object value) throws Exception {
                Bitmap bitmap = (Bitmap) value;
                float bitmapRatio = (float) bitmap.getWidth() / (float) bitmap.getHeight();
                float viewRatio = (float) params.width / (float) params.height;
                Logger.i("FragmentDecorate.Picture", "adjust ImageView scaleType, bitmapRatio = " + bitmapRatio + ", viewRatio = " + viewRatio + ", hasAdjust: " + canAdjust);
                // FIT_XY stretches the bitmap when no adjusting is wanted, when the view ratio is
                // negative (one side holds a negative layout constant), or when the ratios differ
                // by less than 0.1. A 0.75 bitmap in a 0.72 view stretches; in a 0.56 view it
                // keeps its current scale type.
                if (!canAdjust || viewRatio < 0.0F || Math.abs(bitmapRatio - viewRatio) < 0.1F) {
                    image.setScaleType(ImageView.ScaleType.FIT_XY);
                }

                // Publish entries always end with FIT_CENTER, whatever was set just above.
                if (isPublishEnter) {
                    image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                }

                image.setBackgroundColor(Color.WHITE);
                image.setImageBitmap(bitmap);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer() {
            @Override
            public final void accept(Object value) throws Exception {
                // The camera is asked to resume only after the picture has been shown, and only
                // for entries from the main shot page.
                if (fromMainShotPage) {
                    EventBus.instance.dispatch(new ReqResumeCameraEvent(true));
                }
            }
        });
    }

    /**
     * Phone layout; tablets go to layoutPictureFullscreen. Sizes come from display metrics. Ratio
     * 1 is width by width*4/3 (1080 gives 1440). Ratio 3 is width by width*16/9 (1080 gives 1920)
     * unless CameraBgView supplies a special 9:16 size.
     */
    private void layoutPicture(ImageView image) {
        if (CompositeDeviceChecker.INSTANCE.isTabletLayout()) {
            layoutPictureFullscreen(image);
            return;
        }
        final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) image.getLayoutParams();
        boolean hasAdjust = true;
        if (cameraRatio == 2) {
            params.height = ScreenInfo.getDisplayMetrics().widthPixels;
            params.width = ScreenInfo.getDisplayMetrics().widthPixels;
        } else if (cameraRatio == 1) {
            params.width = ScreenInfo.getDisplayMetrics().widthPixels;
            params.height = ScreenInfo.getDisplayMetrics().widthPixels * 4 / 3;
            params.leftMargin = 0;
            params.rightMargin = 0;
        } else if (cameraRatio == 0) {
            params.width = ScreenInfo.getDisplayMetrics().widthPixels;
            params.height = DeviceUtils.getRealScreenHeight();
        } else if (cameraRatio == 3) {
            params.width = ScreenInfo.getDisplayMetrics().widthPixels;
            if (CameraBgView.getIsSpecialSurfaceViewFlagWith9To16()) {
                params.height = CameraBgView.getSpecialSurfaceViewHeightWith9To16();
                params.width = CameraBgView.getSpecialSurfaceViewWidthWith9To16();
            } else {
                params.height = ScreenInfo.getDisplayMetrics().widthPixels * 16 / 9;
            }
        } else {
            hasAdjust = false;
        }

        if (isPublishEnter) {
            params.topMargin = 0;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            params.topMargin = ScreenInfo.cachedHeight;
        }

        image.setLayoutParams(params);
        canvasContainer.setLayoutParams(params);
        final boolean canAdjust = hasAdjust;
        Observable.create(new ObservableOnSubscribe<Bitmap>() {
            @Override
            public final void subscribe(ObservableEmitter<Bitmap> emitter) {
                Bitmap bitmap = null;
                if (isPublishEnter) {
                    int degree = BitmapUtil.readPictureDegree(decoratePicPath);
                    if (degree > 0) {
                        bitmap = BitmapUtil.rotateFile(degree, decoratePicPath);
                    } else {
                        bitmap = decodeBitmapSafe(decoratePicPath);
                    }
                } else {
                    bitmap = getBitmap(decoratePicPath);
                }

                if (bitmap != null) {
                    emitter.onNext(bitmap);
                } else {
                    Logger.i("FragmentDecorate.Picture", "get empty pic bitmap");
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnNext(new Consumer() {
            @Override
            public final void accept(Object value) throws Exception {
                Bitmap bitmap = (Bitmap) value;
                // The rest is skipped once the fragment has no context, since getResources below
                // needs one.
                if (FragmentDecoratePicture.this.getContext() != null) {
                    float bitmapRatio = (float) bitmap.getWidth() / (float) bitmap.getHeight();
                    float viewRatio = (float) params.width / (float) params.height;
                    Logger.d(TAG, "width = " + bitmap.getWidth() + ",height=" + bitmap.getHeight());
                    Logger.i(TAG, "adjust ImageView scaleType, bitmapRatio = " + bitmapRatio + ", viewRatio = " + viewRatio + ", hasAdjust: " + canAdjust);
                    // Same stretch rule as the tablet layout: no adjusting wanted, a negative view
                    // ratio, or ratios within 0.1.
                    boolean adjusted = !canAdjust || viewRatio < 0.0F || Math.abs(bitmapRatio - viewRatio) < 0.1F;
                    if (adjusted) {
                        image.setScaleType(ImageView.ScaleType.FIT_XY);
                    }

                    if (isPublishEnter) {
                        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        image.setBackgroundColor(Color.WHITE);
                    } else if (cameraRatio == 3 && !adjusted) {
                        image.setScaleType(ImageView.ScaleType.MATRIX);
                    } else {
                        image.setBackgroundColor(Color.BLACK);
                    }

                    image.setImageBitmap(bitmap);
                    // Ratio 3 also turns the container white, matching shouldIgnoreNavChange.
                    if (cameraRatio == 3) {
                        decorateView.setBackgroundColor(getResources().getColor(R.color.white));
                    }

                }
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer() {
            @Override
            public final void accept(Object value) throws Exception {
                if (fromMainShotPage) {
                    EventBus.instance.dispatch(new ReqResumeCameraEvent(true));
                }
            }
        });
    }

    /**
     * Id 99 shows an add icon instead of a mark. A remote mark is fetched from the image cache,
     * and a null result leaves the view as it was. DecorateManager starts loading afterwards in
     * every case.
     */
    @Override
    public final void bindPageViews(View view) {
        int index = AppConfig.selectedWatermarkId;
        if (99 == index) {
            waterMarkView.setImageResource(R.drawable.editor_ic_add_n);
        } else {
            WatermarkInfo mark = AppConfig.watermarkInfos.get(AppConfig.selectedWatermarkId);
            if (mark.localRes) {
                waterMarkView.setImageResource(mark.markRes);
            } else {
                Bitmap result = ImageLoader.INSTANCE.fetchBitmap(this.getContext(), mark.markUrl);
                if (result != null) {
                    waterMarkView.setImageBitmap(result);
                }
            }
        }

        DecorateManager.getInstance().startLoad();
    }

    @Override
    public final void doFinish() {
        super.doFinish();
    }

    /**
     * Releases cvlibManager and removes both bus listeners added in onViewReady.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (cvlibManager != null) {
            cvlibManager.destroy();
        }

        EventBus.instance.removeListener("WaterMarkTipsEvent", watermarkTipsListener);
        EventBus.instance.removeListener("LocationSelectedEvent", locationSelectedListener);
    }

    /**
     * remove_acne holds the stored sys_enable_beauty_opt value (default 1) once
     * sys_beauty_be_clicked is 1, and "default" otherwise. The same object is changed and
     * returned, so callers may ignore the result. A JSONException leaves the key unset.
     */
    private static JSONObject addRemoveAcneParam(JSONObject jobj) {
        try {
            int value = SettingsStore.CameraPrefs.INSTANCE.getInt("sys_beauty_be_clicked", 0);
            if (value == 1) {
                int enable = SettingsStore.CameraPrefs.INSTANCE.getInt("sys_enable_beauty_opt", 1);
                jobj.put("remove_acne", String.valueOf(enable));
            } else {
                jobj.put("remove_acne", "default");
            }
        } catch (JSONException jsonException) {
        }

        return jobj;
    }

    /**
     * User save. picture_save_picture is reported before saving. Plain effects go through
     * savePictureAsync into getTempPath(false). Unlock or shareable stickers store their report
     * params and save at once through saveAfterDelay(false). The ShootActionEvent goes out before
     * either asynchronous save finishes.
     */
    @Override
    protected final void startSave() {
        Logger.i("FragmentDecorate.Picture", "start save picture");
        disableButtons();
        JSONObject report = buildReportParams(1);
        addRemoveAcneParam(report);
        FaceuPublishReportService.CameraReportManager.getInstance().fillEnterFrom(report);
        putSaveEnterFrom(report);
        putTextParams(report);
        StatsReporter.reportEventJson("picture_save_picture", report);
        EffectStgManager estgManager = EffectStgManager.getInstance();
        EffectInfo effect = estgManager.getEffect(mEffectId);
        if (!StickerShareHelper.isUnlockShare(effect) && !StickerShareHelper.isShareable(effect)) {
            savePictureAsync(new FragmentDecoratePictureSaveShareCallback(this), getTempPath(false), 0);
        } else {
            FaceuPublishReportService.CameraReportManager.getInstance().setDefaultEnterFrom(StickerShareHelper.getShareHintKey(effect));
            JSONObject jobj = FaceuPublishReportService.CameraReportManager.getInstance().copyWithParams(ReportParams.addEnterFrom(report), "pic", "0");
            FaceuPublishReportService.CameraReportManager.getInstance().location = jobj.toString();
            saveAfterDelay(false);
        }

        hasSaveBehavior = true;
        ShootActionEvent actionEvent = new ShootActionEvent();
        actionEvent.actionType = -1;
        actionEvent.enabled = cameFromMultiCamera;
        actionEvent.timestamp = startTime;
        EventBus.instance.dispatch(actionEvent);
        Logger.i("FragmentDecorate.Picture", "static_savePicEnd:" + System.nanoTime() / 1000L);
        Logger.i("FragmentDecorate.Picture", "save picture params is " + report.toString());
    }

    /**
     * Posts savePicture on the UI handler after 300 ms when delayed is true, and with no delay
     * otherwise. The saved path goes to editorListener and galleryCallback in the SAVE scene, and
     * both can receive the same save. A publish entry closes, and the buttons are enabled again.
     */
    private void saveAfterDelay(boolean delayed) {
        final long delay = delayed ? 300L : 0L;
        mUiHandler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                savePicture(new SaveCallback() {
                    @Override
                    public final void onSaved(String path) {
                        // The share source is set even when the path is empty.
                        StickerShareHelper.setShareSource(0, path);
                        if (editorListener != null) {
                            // An empty path skips showing the sticker but still closes a publish
                            // entry. galleryCallback gets cancel() instead.
                            if (!TextUtils.isEmpty(path)) {
                                ShareVideoTypes.sharePageIndex = phoneDirection;
                                FaceuPublisherData params = createDecorateItem(path);
                                editorListener.showStickerWithMessage(params, StickerShareHelper.buildStickerMsg(mEffectId), IRecordDelegate.SaveScene.SAVE, null);
                            }

                            if (isPublishEnter) {
                                finish();
                            }
                        }

                        if (galleryCallback != null) {
                            if (!TextUtils.isEmpty(path)) {
                                ShareVideoTypes.sharePageIndex = phoneDirection;
                                FaceuPublisherData params = createDecorateItem(path);
                                galleryCallback.publish(params, mEffectId, IRecordDelegate.SaveScene.SAVE);
                            } else {
                                galleryCallback.cancel();
                            }

                            if (isPublishEnter) {
                                finish();
                            }
                        }

                        pendingBitmapPath = null;
                        ThreadPools.post(new FragmentDecoratePictureCacheBitmapTask(FragmentDecoratePicture.this), "saveBitmap", 2000L);
                        enableButtons();
                    }
                }, getTempPathStatic(false));
            }
        }, delay);
    }

    /**
     * Share path. The report params are built before the event dispatch. The capture source runs
     * on IO, and on the main thread its result goes to the share dialog consumer and errors go to
     * the error consumer. No capture starts without an activity.
     */
    @Override
    protected final void onBeforeShare() {
        JSONObject params = buildReportParams(1);
        StatsReporter.reportEvent("decorate_send", (Map<String, String>) null);
        ShootActionEvent actionEvent = new ShootActionEvent();
        actionEvent.actionType = 0;
        actionEvent.enabled = cameFromMultiCamera;
        actionEvent.timestamp = startTime;
        EventBus.instance.dispatch(actionEvent);
        disableButtons();
        if (getActivity() != null) {
            Observable.create(new FragmentDecoratePictureCaptureSource(this)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new FragmentDecoratePictureShareDialogConsumer(this, params), new FragmentDecoratePictureCaptureErrorConsumer(this));
        }

    }

    @Override
    public final int getContentLayout() {
        return R.layout.frag_decorate_picture;
    }

    /**
     * Composes the edited picture and saves it with a watermark on an IO thread. Any exception
     * becomes an empty path, so the callback always gets a string, on the main thread, and must
     * treat an empty one as failure.
     */
    @SuppressLint("CheckResult")
    public final void savePictureAsync(final SaveCallback callback, final String destDir, @FragmentDecoratePicture.PictureSaveType int saveType) {
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public final void subscribe(ObservableEmitter<String> emitter) throws Exception {
                // The chosen face level is reported only when a face mode name is set.
                if (!TextUtils.isEmpty(faceModeName)) {
                    Map<String, String> params = new HashMap<>();
                    params.put(faceModeName, faceModeLevel);
                    StatsReporter.reportEvent("facelevelify_level_chosed_onsave", params);
                }

                try {
                    Bitmap editedBitmap = captureEditedBitmap();
                    String result = FragmentDecoratePicture.this.applyWatermarkAndSave(editedBitmap, destDir, false);
                    emitter.onNext(result);
                } catch (Exception exception) {
                    Logger.e(TAG, "save picture fail:%s", exception.getMessage());
                    emitter.onNext("");
                }

            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer() {
            @Override
            public final void accept(Object value) throws Exception {
                String path = (String) value;
                if (callback != null) {
                    callback.onSaved(path);
                }

            }
        });
    }

    /**
     * Composes the picture once and may write up to three files. saveFlag false writes a
     * watermarked file to destDir and makes it the share source. isSave true writes another
     * watermarked file there. The composed bitmap is always written to getTempPathStatic(false),
     * and only that path is emitted. A null composition ends in an empty path.
     */
    @SuppressLint("CheckResult")
    private void saveAndDeeplink(final SaveCallback callback, final String destDir, final boolean isSave, final boolean saveFlag) {
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public final void subscribe(ObservableEmitter<String> emitter) throws Exception {
                if (!TextUtils.isEmpty(faceModeName)) {
                    Map<String, String> params = new HashMap<>();
                    params.put(faceModeName, faceModeLevel);
                    StatsReporter.reportEvent("facelevelify_level_chosed_onsave", params);
                }

                try {
                    Bitmap editedBitmap = FragmentDecoratePicture.this.captureEditedBitmap();
                    String result;
                    if (!saveFlag) {
                        result = FragmentDecoratePicture.this.applyWatermarkAndSave(editedBitmap, destDir, false);
                        StickerShareHelper.setShareSource(0, result);
                    }

                    if (isSave) {
                        result = FragmentDecoratePicture.this.applyWatermarkAndSave(editedBitmap, destDir, false);
                    }

                    result = FragmentDecoratePicture.this.writeBitmapToFile(editedBitmap, getTempPathStatic(false), false);
                    emitter.onNext(result);
                } catch (Exception exception) {
                    Logger.e(TAG, "save picture fail:%s", exception.getMessage());
                    emitter.onNext("");
                }

            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer() {
            @Override
            public final void accept(Object value) throws Exception {
                String path = (String) value;
                if (callback != null) {
                    callback.onSaved(path);
                }

            }
        });
    }

    /**
     * Both flags are false: one watermarked file in destDir, then the temp copy whose path reaches
     * the callback.
     */
    @SuppressLint("CheckResult")
    public final void savePicture(SaveCallback callback, String destDir) {
        this.saveAndDeeplink(callback, destDir, false, false);
    }

    /**
     * A watermark is added only when watermarks are enabled, saveFlag is false and fromSceneFlag
     * is false; a remote mark that is not cached yet is left out. The same saveFlag is passed on,
     * so a true value also skips the media scan.
     */
    protected final String applyWatermarkAndSave(Bitmap bitmap, String destDir, boolean saveFlag) {
        if (AppConfig.isWatermarkEnabled() && !saveFlag && !fromSceneFlag) {
            WatermarkInfo watermark = AppConfig.watermarkInfos.get(AppConfig.selectedWatermarkId);
            // Local marks are decoded from resources on each call. Remote marks come from the
            // image loader's fetchBitmap.
            Bitmap mark = watermark.localRes ? BitmapFactory.decodeResource(FilterCore.instance.mContext.getResources(), watermark.markRes)
                    : ImageLoader.INSTANCE.fetchBitmap(FuCore.mContext, watermark.markUrl);
            if (mark != null) {
                bitmap = BitmapUtil.addWatermark(bitmap, mark, phoneDirection);
            }
        }

        return writeBitmapToFile(bitmap, destDir, saveFlag);
    }

    /**
     * Same mark step as applyWatermarkAndSave but without the saveFlag test. It always writes with
     * saveFlag true, so the file is never media-scanned. A null bitmap returns an empty path at
     * once.
     */
    protected final String applyWatermarkAndSaveAt(Bitmap bitmap, String destDir) {
        if (bitmap == null) {
            return "";
        }
        if (AppConfig.isWatermarkEnabled() && !fromSceneFlag) {
            WatermarkInfo watermark = AppConfig.watermarkInfos.get(AppConfig.selectedWatermarkId);
            Bitmap mark = watermark.localRes ? BitmapFactory.decodeResource(FilterCore.instance.mContext.getResources(), watermark.markRes)
                    : ImageLoader.INSTANCE.fetchBitmap(FuCore.mContext, watermark.markUrl);
            if (mark != null) {
                bitmap = BitmapUtil.addWatermark(bitmap, mark, phoneDirection);
            }
        }

        return writeBitmapToFile(bitmap, destDir, true);
    }

    /**
     * Writes a JPEG into destDir, named from mEffectId, creating the folder first, then tags its
     * EXIF orientation with phoneOrigDegrees. The full path comes back on success; an empty string
     * comes back for a null bitmap or a failed write.
     */
    protected final String writeBitmapToFile(Bitmap bitmap, String destDir, boolean saveFlag) {
        if (bitmap == null) {
            return "";
        }
        String outputPath = destDir + "/" + FileStorage.generateFileNameWithId(mEffectId) + ".jpg";
        DirUtils.ensureDirectory(destDir, false);
        Logger.i("FragmentDecorate.Picture", "save picture begin:%s", outputPath);
        boolean success = BitmapUtil.saveBitmapAs(bitmap, new File(outputPath), Bitmap.CompressFormat.JPEG);
        if (success) {
            DirUtils.writeExifOrientation(outputPath, phoneOrigDegrees);
            // Media scanning happens only when saveFlag is false and the path lies outside
            // SavePaths.secondaryCache.
            if (!saveFlag && !outputPath.contains(SavePaths.secondaryCache)) {
                FileStorage.scanFileToMediaStoreWithContext(FuCore.mContext, outputPath);
            }
        } else {
            Logger.e(TAG, "save picture fail:%s", outputPath);
        }

        if (success) {
            return outputPath;
        } else {
            return "";
        }
    }

    /**
     * An empty path means failure: the buttons come back and a red tip shows for 1500 ms. On
     * success a black tip shows for 2000 ms and the recommend page may appear. Multi-camera saves
     * count towards score guidance, which is checked only when there is no recommend page.
     */
    protected final boolean handleSaveResult(String destPath) {
        if (getActivity() == null) {
            return false;
        }

        boolean success = !TextUtils.isEmpty(destPath);
        // The success text is a single space; only the failure case shows a message.
        String message = success ? " " : "保存失败";
        if (success) {
            showRecommendPageIfReady();
            if (!finishAfterVolumeSave() && fromMainShotPage) {
                // The delayed close checks the activity again, since the page may be gone after
                // 700 ms.
                mUiHandler.postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        if (getActivity() == null) {
                            return;
                        }
                        setResult(8888);
                        finish();
                    }
                }, 700L);
            }
            showSaveTip(message, getResources().getColor(R.color.black), 2000L, true);
            if (cameFromMultiCamera) {
                ScoreGuideManager.incrementPictureSaveTimes();
                if (!hasRecommendPage) {
                    guidanceHelper.checkScoreGuide();
                }
            }
        } else {
            enableButtons();
            showSaveTip(message, getResources().getColor(R.color.red), 1500L, true);
        }

        // The save button is told the result in both cases.
        if (saveButton != null) {
            saveButton.onSaveResult(success, true);
        }

        return success;
    }

    /**
     * Stores the bitmap on DecorateManager, inflates the share layout from its ViewStub on first
     * use, and wires the platform clicks. Returns at once without an activity.
     */
    final void showShareDialog(Bitmap bitmap) {
        if (getActivity() == null) {
            Logger.e(TAG, "go to choose new_friend_header_layout, activity is null");
            return;
        }
        DecorateManager.getInstance().mBitmap = bitmap;
        // The share image is built anew for each showing, so it holds the page as it is now.
        ShareBitmapUtils2.cachedBitmap = null;
        ShareBitmapUtils2.cachedText = null;
        if (shareLayout == null) {
            shareLayout = (ChooseShareLayout) ((ViewStub) rootLayout2.findViewById(R.id.rl_choose_share)).inflate();
            shareLayout.setShowStateChangeLsn(shareChooseListener);
        }

        // looks up the sticker entry for the current effect; the match is not used further
        ShareSettingsFacade.ShareSettingsEntity entity = ShareSettingsFacade.getInstance().shareSettings;
        if (entity != null && entity.isShow()) {
            boolean enable = entity.getEnableAll() == 1;
            if (!enable) {
                List<ShareSettingsFacade.ShareSettingsEntity.StickerBean> list = entity.getSticker();
                if (list != null) {
                    Iterator<ShareSettingsFacade.ShareSettingsEntity.StickerBean> iterator = list.iterator();
                    while (iterator.hasNext()) {
                        ShareSettingsFacade.ShareSettingsEntity.StickerBean stickerBean = iterator.next();
                        if (stickerBean != null && stickerBean.getEffectId() == GlobalConfig.delayTime) {
                            break;
                        }
                    }
                }
            }
        }

        // The platform list comes from ShareDispatcher and is set again on each showing.
        List<ShareAppType> shareAppTypes = ShareDispatcher.getAppTypes(false);
        shareLayout.setShareAppTypes(shareAppTypes);
        shareLayout.setOnShareItemClickLsn(new SharePlatformLayout.OnShareItemClickListener() {
            @Override
            public void onItemClick(ShareAppType appTypeItem) {
                // For this platform the share topic is taken from the sticker entry whose effect
                // id equals GlobalConfig.delayTime. With no match it is reset to (-1, null), so a
                // topic from an earlier share is not reused.
                if (appTypeItem == ShareAppType.NEWS_ARTICLE) {
                    ShareSettingsFacade.ShareSettingsEntity entity = ShareSettingsFacade.getInstance().shareSettings;
                    boolean topicSet = false;
                    if (entity != null) {
                        List<ShareSettingsFacade.ShareSettingsEntity.StickerBean> list = entity.getSticker();
                        if (list != null) {
                            Iterator<ShareSettingsFacade.ShareSettingsEntity.StickerBean> iterator = list.iterator();

                            while (iterator.hasNext()) {
                                ShareSettingsFacade.ShareSettingsEntity.StickerBean stickerBean = iterator.next();
                                if (stickerBean != null && stickerBean.getEffectId() == GlobalConfig.delayTime) {
                                    ShareModuleInit.topicState.update(stickerBean.getEffectId(), stickerBean.getTopic());
                                    topicSet = true;
                                    break;
                                }
                            }
                        }
                    }
                    if (!topicSet) {
                        ShareModuleInit.topicState.update(-1L, null);
                    }

                    ShareSdk.provider.getReporter().reportToutiaoShare();
                }

                // An unavailable platform only refreshes the layout and shares nothing.
                if (ShareLauncher.isShareUnavailable(appTypeItem, getActivity())) {
                    shareLayout.onResume();
                } else {
                    // Captured on the main thread when the platform is picked, before the confirm
                    // dialog. This bitmap feeds the cached share image and the thumbnail.
                    final Bitmap shareBitmap = FragmentDecoratePicture.this.captureEditedBitmap();
                    ShareDialogHelper.showDialog(getActivity(), appTypeItem, new ShareDialogHelper.ShareDialogCallback() {
                        @Override
                        public void onShare(ShareAppType appType) {
                            // TOKEN shares also write a watermarked file to getTempPath(true),
                            // composed again from the page.
                            if (appType.getShareStrategy() == ShareStrategy.TOKEN) {
                                FragmentDecoratePicture.this.applyWatermarkAndSave(FragmentDecoratePicture.this.captureEditedBitmap(), getTempPath(true), false);
                            }

                            // The share runs only while the activity exists and is not finishing.
                            if (getActivity() != null && !getActivity().isFinishing()) {
                                ShareInfo shareInfo = ShareLauncher.buildEffectShareInfo(mEffectId);
                                Builder builder = new Builder();
                                Builder typedBuilder = builder.setActivity(getActivity()).setAppType(appType).disableResultPage();
                                Context context = getContext();
                                int direction = phoneDirection;
                                int degrees = phoneOrigDegrees;
                                Bitmap thumbnail = null;
                                String picPath;
                                // The share image is built once a showing. After the first share,
                                // cachedText holds the file path and cachedBitmap holds the
                                // watermarked bitmap, and later shares reuse both without
                                // re-rendering.
                                if (TextUtils.isEmpty(ShareBitmapUtils2.cachedText)) {
                                    if (ShareBitmapUtils2.cachedBitmap == null) {
                                        Bitmap mark = null;
                                        if (AppConfig.isWatermarkEnabled()) {
                                            WatermarkInfo watermark = AppConfig.watermarkInfos.get(AppConfig.selectedWatermarkId);
                                            if (watermark.localRes) {
                                                mark = BitmapFactory.decodeResource(FilterCore.instance.mContext.getResources(), watermark.markRes);
                                            } else {
                                                mark = ImageLoader.INSTANCE.fetchBitmap(context, watermark.markUrl);
                                            }
                                        }

                                        // Without a mark, or with watermarks disabled, the plain
                                        // captured bitmap is cached as it is.
                                        if (mark != null) {
                                            ShareBitmapUtils2.cachedBitmap = BitmapUtil.addWatermark(shareBitmap, mark, direction);
                                        } else {
                                            ShareBitmapUtils2.cachedBitmap = shareBitmap;
                                        }
                                    }

                                    File picFile = FileStorage.createUniqueFile(Constants.VOLATILE_CACHE_DIR, ".jpg");
                                    Bitmap cached = ShareBitmapUtils2.cachedBitmap;
                                    String path = picFile.getAbsolutePath();
                                    Bitmap.CompressFormat fmt = Bitmap.CompressFormat.JPEG;
                                    File file = new File(path);
                                    if (cached == null) {
                                        Logger.e("BitmapUtils", "bmp or file is null");
                                    } else {
                                        // The cached image goes through compressToSize with 307200
                                        // (30 * 1024 * 10) and 5120 (5 * 1024) as its limits, and
                                        // the bytes are written to a unique file in the volatile
                                        // cache.
                                        byte[] data = BitmapUtil.compressToSize(cached, fmt, 30 * 1024 * 10, 5 * 1024);
                                        BitmapUtil.writeBytesToFile(data, file);
                                    }

                                    DirUtils.writeExifOrientation(picFile.getAbsolutePath(), degrees);
                                    ShareBitmapUtils2.cachedText = picFile.getAbsolutePath();
                                    picPath = picFile.getAbsolutePath();
                                } else {
                                    picPath = ShareBitmapUtils2.cachedText;
                                }

                                // setShareStatus applies ShareFlags to the status already held in
                                // builder.params.
                                Builder sceneBuilder = typedBuilder.setImagePath(picPath).setShareInfo(shareInfo).setShareStatus(ShareFlags.applyTo(builder.params.shareStatus)).setShareScene(R.id.fl_fragment_content_container);
                                // WeChat and Moments get a thumbnail 200 px high with the width
                                // kept in ratio: 1080 by 1920 gives ratio 9.6 and a 112 by 200
                                // thumb, compressed against 30 * 1024.
                                if (shareBitmap != null && (appType == ShareAppType.WE_CHAT || appType == ShareAppType.FRIEND_CIRCLE)) {
                                    Bitmap temp = shareBitmap.copy(Bitmap.Config.ARGB_8888, true);
                                    float ratio = shareBitmap.getHeight() / 200.0F;
                                    byte[] thumbData = BitmapUtil.compressToSize(BitmapUtil.scaleBitmap(temp, (int) (shareBitmap.getWidth() / ratio), 200.0), Bitmap.CompressFormat.JPEG, 30 * 1024, 0);
                                    Logger.i("ShareHandleUtils", "thumb size: " + thumbData.length);
                                    thumbnail = BitmapFactory.decodeByteArray(thumbData, 0, thumbData.length);
                                }

                                sceneBuilder.setThumbnail(thumbnail);
                                // For Douyin the title is the topic for an id taken from
                                // GlobalConfig: delayTime when primaryMode or flagY is set,
                                // otherwise lastDelayTime.
                                if (appType == ShareAppType.DOUYIN) {
                                    long topicId = GlobalConfig.primaryMode ? GlobalConfig.delayTime : (GlobalConfig.flagY ? GlobalConfig.delayTime : GlobalConfig.lastDelayTime);
                                    builder.setTitle(ShareConfigManager.Companion.getInstance(getActivity()).getTopicOrDefault(topicId));
                                }

                                // After the share starts, the layout is refreshed so another
                                // platform can be picked.
                                ShareLauncher.shareWithDefaults(builder.params);
                                shareLayout.onResume();
                            }

                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                }
            }
        });
        shareLayout.bringToFront(); // above the save and share buttons that the page adds after its layout
        shareLayout.show();
    }

    /**
     * A RefreshSurfaceEvent goes out 500 ms after the page becomes visible.
     */
    @Override
    public final void onFragmentVisible() {
        Logger.i("FragmentDecorate.Picture", "onFragmentVisible");
        super.onFragmentVisible();
        mUiHandler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                EventBus.instance.dispatch(new RefreshSurfaceEvent());
            }
        }, 500L);
    }

    /**
     * The tip is closed before the base class hides the page.
     */
    @Override
    public final void onFragmentInvisible(UiFragment fragment, boolean flag) {
        Logger.i("FragmentDecorate.Picture", "onFragmentInVisible");
        dismissWatermarkTips();
        super.onFragmentInvisible(fragment, flag);
    }

    /**
     * Any call with a popup present stores a show count of 1, even if the popup is already closed.
     * Exceptions from the write or the dismiss are ignored.
     */
    private void dismissWatermarkTips() {
        if (watermarkTipsPopup != null) {
            try {
                SettingsStore.CameraPrefs.INSTANCE.setInt("sys_edit_watermark_tips_show_count", 1);
                watermarkTipsPopup.dismiss();
            } catch (Exception e) {
            }

        }
    }

    /**
     * Tablet capture. The overlay is canvasContainer's width by previewWidth and is drawn only
     * when text views or strokes exist; otherwise it stays blank. Returns null when the photo
     * cannot be decoded.
     */
    private Bitmap captureEditedBitmapSimple() {
        boolean needTextCapture = false;
        Bitmap textBitmap = null;
        if (canvasContainer != null && (textLayout.hasTextViews() || canvasController.getCanvasView().hasStrokes())) {
            needTextCapture = true;
        }

        Bitmap captured = null;
        if (needTextCapture) {
            captured = Bitmap.createBitmap(canvasContainer.getWidth(), previewWidth, Bitmap.Config.ARGB_8888);
            Canvas canvasLog = new Canvas(captured);
            // Draw filter flag 3 turns on anti-aliasing (1) and bitmap filtering (2).
            canvasLog.setDrawFilter(new PaintFlagsDrawFilter(0, 3));
            canvasContainer.draw(canvasLog);
        }

        textBitmap = captured;
        if (captured == null) {
            textBitmap = Bitmap.createBitmap(canvasContainer.getWidth(), previewWidth, Bitmap.Config.ARGB_8888);
        }

        Bitmap original = getBitmap(decoratePicPath);
        Bitmap result = null;
        if (original != null) {
            result = original.copy(Bitmap.Config.ARGB_8888, true);
        }

        if (result == null) {
            return null;
        } else {
            float imageRatio = (float) result.getWidth() / (float) result.getHeight();
            float screenRatio = (float) textBitmap.getWidth() / (float) textBitmap.getHeight();
            Canvas resultCanvas = new Canvas(result);
            resultCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, 3));
            // An exact float match crops the overlay to the photo size. Otherwise the crop keeps
            // the overlay's ratio at the photo's width.
            if (imageRatio == screenRatio) {
                Bitmap cropped = BitmapUtil.cropToAspect(textBitmap, true, result.getWidth(), result.getHeight());
                resultCanvas.drawBitmap(cropped, 0.0F, 0.0F, null);
            } else {
                Logger.i("FragmentDecorate.Picture", "original bitmap is not fit screen");
                int width = result.getWidth();
                int height = (int) ((float) width / screenRatio);
                Bitmap cropped = BitmapUtil.cropToAspect(textBitmap, true, width, height);
                resultCanvas.drawBitmap(cropped, 0.0F, 0.0F, null);
            }

            return result;
        }
    }

    /**
     * Phone capture; tablets use the simple version. The overlay is sized from the display width,
     * and a location watermark text (hasTextOrLocation) also counts as overlay content. Returns
     * null when the photo cannot be decoded.
     */
    final Bitmap captureEditedBitmap() {
        if (CompositeDeviceChecker.INSTANCE.isTabletLayout()) {
            return this.captureEditedBitmapSimple();
        }

        boolean needTextCapture = this.canvasContainer != null && (this.hasTextOrLocation() || this.canvasController.getCanvasView().hasStrokes());
        Bitmap textBitmap = null;
        if (needTextCapture) {
            textBitmap = Bitmap.createBitmap(ScreenInfo.getDisplayMetrics().widthPixels, previewWidth, Bitmap.Config.ARGB_8888);
            Canvas canvasLog = new Canvas(textBitmap);
            canvasLog.setDrawFilter(new PaintFlagsDrawFilter(0, 3));
            this.canvasContainer.draw(canvasLog);
        }

        if (textBitmap == null) {
            textBitmap = Bitmap.createBitmap(ScreenInfo.getDisplayMetrics().widthPixels, previewWidth, Bitmap.Config.ARGB_8888);
        }

        // Decoded fresh on each call and then copied, so drawing on the result leaves the decoded
        // bitmap untouched.
        Bitmap original = getBitmap(decoratePicPath);
        Bitmap result = null;
        if (original != null) {
            result = original.copy(Bitmap.Config.ARGB_8888, true);
        }

        if (result == null) {
            return null;
        } else {
            float imageRatio = (float) result.getWidth() / (float) result.getHeight();
            float screenRatio = (float) textBitmap.getWidth() / (float) textBitmap.getHeight();
            Canvas resultCanvas = new Canvas(result);
            resultCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, 3));
            // With different ratios the overlay is cropped to the photo's width at the overlay's
            // own ratio and drawn from the top-left: a photo 3000 wide and an overlay ratio of
            // 0.5625 give 3000 by 5333.
            if (imageRatio == screenRatio) {
                Bitmap cropped = BitmapUtil.cropToAspect(textBitmap, true, result.getWidth(), result.getHeight());
                resultCanvas.drawBitmap(cropped, 0.0F, 0.0F, null);
            } else {
                Logger.i("FragmentDecorate.Picture", "original bitmap is not fit screen");
                int width = result.getWidth();
                int height = (int) ((float) width / screenRatio);
                Bitmap cropped = BitmapUtil.cropToAspect(textBitmap, true, width, height);
                resultCanvas.drawBitmap(cropped, 0.0F, 0.0F, null);
            }

            return result;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * The operation banner is shown and hidden together with the bottom buttons.
     */
    @Override
    public final void setBottomButtonsVisible(boolean flag) {
        super.setBottomButtonsVisible(flag);
        if (operationBanner != null) {
            operationBanner.setVisibility(flag ? View.VISIBLE : View.GONE);
        }

    }

    /**
     * Once write permission for picture is confirmed, the picture is saved through savePicture and
     * published in the PUBLISH scene.
     */
    @Override
    protected final void onSaveRequested() {
        super.onSaveRequested();
        this.checkWritePermissionThen("picture", new SaveReadyCallback() {
            @Override
            public final void onSaveReady() {
                FragmentDecoratePicture.this.savePicture(new SaveCallback() {
                    @Override
                    public final void onSaved(String path) {
                        FragmentDecoratePicture.this.publishSaved(path, IRecordDelegate.SaveScene.PUBLISH);
                    }
                }, getTempPathStatic(false));
            }
        });
    }

    /**
     * buildEnterParams always runs for its effects on the report manager. The page event is
     * reported only outside publish entries.
     */
    @Override
    protected final void prepareSave() {
        JSONObject params = buildEnterParams();
        if (!isPublishEnter) {
            StatsReporter.reportEventJson("enter_moment_post_page", params);
        }

    }

    /**
     * Adds imitation fields and stores the text params in the location field. The text flags are
     * Douyin guide 1 or 0, text length, text edit 1 or 0, and location yes or no. Upload and text
     * params are added only outside publish entries.
     */
    @Override
    protected final JSONObject buildEnterParams() {
        JSONObject params = FsReportManager.appendImitationField(buildReportParams(1));
        JSONObject textParams = FaceuPublishReportService.CameraReportManager.getInstance().addTextParams(ReportParams.addEnterFrom(params), "pic", String.valueOf(shouldShowDouyinGuide() ? 1 : 0), String.valueOf(getTextLength()), hasTextEdit() ? "1" : "0", hasLocation() ? "yes" : "no");
        FaceuPublishReportService.CameraReportManager.getInstance().location = textParams.toString();
        if (!isPublishEnter) {
            FaceuPublishReportService.CameraReportManager.getInstance().fillUploadParams("pic", ReportParams.addEnterFrom(params));
            putTextParams(params);
        }

        return ReportParams.addEnterFrom(params);
    }

    /**
     * Runs on the calling thread. It decodes the source and writes it to the volatile cache with
     * saveFlag true, so there is no watermark and no media scan. The path goes to the editor as
     * EditData.
     */
    @Override
    public final void loadEditData(EditPanelListener listener) {
        JSONObject params = buildReportParams(1);
        addRemoveAcneParam(params);
        StatsReporter.reportEventJson("click_edit_picture", params);
        String path = applyWatermarkAndSave(getBitmap(decoratePicPath), Constants.VOLATILE_CACHE_DIR, true);
        listener.onEditDataReady(new EditData(0, path, false, "", 0, "", "camera"));
    }

    /**
     * Sampled decode. An empty path or an exception falls back to DecorateManager's taken picture.
     */
    protected static Bitmap decodeBitmapSafe(String path) {
        if (TextUtils.isEmpty(path)) {
            return DecorateManager.getInstance().getTakePictureBitmap();
        }
        try {
            return BitmapUtil.decodeSampledFile(path);
        } catch (Exception e) {
            return DecorateManager.getInstance().getTakePictureBitmap();
        }
    }

    /**
     * Full-size decode. Only an empty path or an exception falls back; a file BitmapFactory cannot
     * read gives null.
     */
    protected static Bitmap getBitmap(String path) {
        if (TextUtils.isEmpty(path)) {
            return DecorateManager.getInstance().getTakePictureBitmap();
        }
        try {
            return BitmapFactory.decodeFile(path);
        } catch (Exception e) {
            return DecorateManager.getInstance().getTakePictureBitmap();
        }
    }

    /**
     * Save and publish. With an earlier saved file it publishes that file in the PUBLISH scene and
     * shows a centred success toast. Otherwise it saves first and reports click_publish_and_save.
     */
    @Override
    protected final void onSaveAndSendClicked() {
        if (getActivity() == null) {
            return;
        }
        if (!TextUtils.isEmpty(savedPicturePath) && editorListener != null) {
            ShareVideoTypes.sharePageIndex = phoneDirection;
            FaceuPublisherData params = createDecorateItem(savedPicturePath);
            editorListener.showStickerWithMessage(params, StickerShareHelper.buildStickerMsg(mEffectId), IRecordDelegate.SaveScene.PUBLISH, null);
            Toast toast = ToastUtils.makeText(getContext(), R.string.str_save_pic_success);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            Logger.i("FragmentDecorate.Picture", "has saved picture");
        } else {
            Logger.i("FragmentDecorate.Picture", "start save picture");
            hasSaveBehavior = true;
            disableButtons();
            EffectStgManager estgManager = EffectStgManager.getInstance();
            EffectInfo effect = estgManager.getEffect(mEffectId);
            if (!StickerShareHelper.isUnlockShare(effect) && !StickerShareHelper.isShareable(effect)) {
                // Plain effects save with both flags true, which writes one watermarked file to
                // getTempPath(false) and then the temp copy.
                saveAndDeeplink(new FragmentDecoratePictureSaveAndSendCallback(this), getTempPath(false), true, true);
            } else {
                saveAfterDelay(false);
            }

            ShootActionEvent actionEvent = new ShootActionEvent();
            actionEvent.actionType = -1;
            actionEvent.enabled = cameFromMultiCamera;
            actionEvent.timestamp = startTime;
            EventBus.instance.dispatch(actionEvent);
            Logger.i("FragmentDecorate.Picture", "static_savePicEnd:" + System.nanoTime() / 1000L);
            JSONObject params = buildReportParams(1);
            StatsReporter.reportEventJson("click_publish_and_save", params);
        }

    }

    /**
     * Picture item for the given path, carrying the current text content.
     */
    final FaceuPublisherData createDecorateItem(String path) {
        return new FaceuPublisherData(path, 0, "", null, "", 0, 0, this.getTextContent());
    }

    /**
     * Lays the picture out again only on Huawei devices. Tablets follow the
     * layoutPictureFullscreen sizes and phones follow layoutPicture without ratio 3. No photo is
     * decoded again.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (!CompositeDeviceChecker.INSTANCE.isHuaweiDevice()) {
            return;
        } else {
            if (CompositeDeviceChecker.INSTANCE.isTabletLayout()) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) pictureView.getLayoutParams();
                if (cameraRatio == 2) {
                    params.height = DeviceUtils.getScreenWidth();
                    params.width = DeviceUtils.getScreenWidth();
                } else if (cameraRatio == 1) {
                    params.height = DeviceUtils.getScreenHeight();
                    params.width = DeviceUtils.getScreenWidth();
                    double overflow = (double) DeviceUtils.getScreenWidth() - 0.75D * (double) DeviceUtils.getScreenHeight();
                    params.rightMargin = (params.leftMargin = (int) overflow / 2);
                } else if (cameraRatio == 0) {
                    params.width = DeviceUtils.getScreenWidth();
                    params.height = DeviceUtils.getRealScreenHeight();
                }

                if (isPublishEnter) {
                    params.topMargin = 0;
                    params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                } else {
                    params.topMargin = ScreenInfo.cachedHeight;
                }

                pictureView.setLayoutParams(params);
                canvasContainer.setLayoutParams(params);
                // The exact float comparison means any difference from width / real height resizes
                // the overlay. On tablets it becomes height * previewScale wide and is centred, so a
                // height of 1600 at scale 0.75 gives a width of 1200.
                if (cameraRatio == 0 && previewScale != (float) DeviceUtils.getScreenWidth() / (float) DeviceUtils.getRealScreenHeight()) {
                    RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams((int) ((float) params.height * previewScale), params.height);
                    params1.addRule(RelativeLayout.CENTER_IN_PARENT);
                    canvasContainer.setLayoutParams(params1);
                    pictureView.setBackgroundColor(Color.WHITE);
                    pictureView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                }

                return;
            }

            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) pictureView.getLayoutParams();
            if (cameraRatio == 2) {
                params.height = ScreenInfo.getDisplayMetrics().widthPixels;
                params.width = ScreenInfo.getDisplayMetrics().widthPixels;
            } else if (cameraRatio == 1) {
                params.width = ScreenInfo.getDisplayMetrics().widthPixels;
                params.height = ScreenInfo.getDisplayMetrics().widthPixels * 4 / 3;
                params.leftMargin = 0;
                params.rightMargin = 0;
            } else if (cameraRatio == 0) {
                params.width = ScreenInfo.getDisplayMetrics().widthPixels;
                params.height = DeviceUtils.getRealScreenHeight();
            }

            if (isPublishEnter) {
                params.topMargin = 0;
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            } else {
                params.topMargin = ScreenInfo.cachedHeight;
            }

            pictureView.setLayoutParams(params);
            canvasContainer.setLayoutParams(params);
            // On phones a preview scale that differs makes the overlay full width and width /
            // previewScale high, centred vertically: width 1080 and scale 0.75 give 1440 high and
            // a top margin of (2400 - 1440) / 2 = 480.
            if (cameraRatio == 0 && previewScale != (float) DeviceUtils.getScreenWidth() / (float) DeviceUtils.getRealScreenHeight()) {
                RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(params.width, (int) ((float) DeviceUtils.getScreenWidth() / previewScale));
                params2.topMargin = (DeviceUtils.getRealScreenHeight() - params2.height) / 2;
                canvasContainer.setLayoutParams(params2);
                pictureView.setBackgroundColor(Color.WHITE);
                pictureView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }

        }
    }

    /**
     * Closes the page, unless the activity is already gone.
     */
    @Override
    protected final void onImUnlock() {
        if (getActivity() == null) {
            return;
        } else {
            Logger.e("lolol", "Pic doUnlockImStickerFinish enter");
            close();
        }
    }

    /**
     * The fallback share guide does not show while the watermark tip is due.
     */
    @Override
    protected final void showFallbackShareGuide() {
        if (shouldShowWaterMarkTip()) {
            return;
        }

        super.showFallbackShareGuide();
    }

    /**
     * rootLayout2 also holds the selector panel and the share layout.
     */
    @Override
    public final View getContentView() {
        return rootLayout2;
    }

    /**
     * Same handling as the saveAfterDelay callback, but with the scene passed in and without
     * enabling the buttons.
     */
    private void publishSaved(String path, int saveScene) {
        if (editorListener != null) {
            if (!TextUtils.isEmpty(path)) {
                ShareVideoTypes.sharePageIndex = phoneDirection;
                FaceuPublisherData params = createDecorateItem(path);
                editorListener.showStickerWithMessage(params, StickerShareHelper.buildStickerMsg(mEffectId), saveScene, null);
            }

            if (isPublishEnter) {
                finish();
            }
        }

        if (galleryCallback != null) {
            if (!TextUtils.isEmpty(path)) {
                ShareVideoTypes.sharePageIndex = phoneDirection;
                FaceuPublisherData params = createDecorateItem(path);
                galleryCallback.publish(params, mEffectId, saveScene);
            } else {
                galleryCallback.cancel();
            }

            if (isPublishEnter) {
                finish();
            }
        }

        pendingBitmapPath = null;
        ThreadPools.post(new FragmentDecoratePictureCacheBitmapTask(this), "saveBitmap", 2000L);
    }

    /**
     * Shows the share guide with a listener bound to this bitmap.
     */
    static void editBitmap(FragmentDecoratePicture picture, Bitmap bitmap) {
        picture.showShareGuide(new FragmentDecoratePictureShareGuideListener(picture, bitmap));
    }

    /**
     * Writes the bitmap to the static temp directory with media scanning. It then shows the bitmap
     * through editorListener and resets the publish state. Without a listener the file is still
     * written.
     */
    static void publishBitmap(FragmentDecoratePicture picture, Bitmap bitmap) {
        String path = picture.writeBitmapToFile(bitmap, getTempPathStatic(false), false);
        FaceuPublisherData params = new FaceuPublisherData(path, 0, "", null, "", 0, 0, picture.getTextContent());
        if (picture.editorListener != null) {
            new ArrayList<>().add(IRecordDelegate.HeadType.World);
            picture.editorListener.showSticker(params);
            resetPublishState();
        }
    }

    @Override
    protected final String getPageName() {
        return "pic";
    }

    @Override
    protected final int getMediaType() {
        return 1;
    }

    @Override
    public final void onStartPage() {
    }

    @Override
    final boolean hasTipsConfig() {
        return false;
    }

    /**
     * Holds the fragment weakly, so the 500 ms delay does not keep a closed page alive. It lays
     * out pictureView only if the fragment still exists.
     */
    static final class ImageAdjustTask implements Runnable {
        private WeakReference<FragmentDecoratePicture> pictureRef;

        ImageAdjustTask(FragmentDecoratePicture picture) {
            this.pictureRef = new WeakReference<>(picture);
        }

        @Override
        public final void run() {
            FragmentDecoratePicture picture = this.pictureRef.get();
            if (picture != null) {
                picture.layoutPicture(picture.pictureView);
            }

        }
    }

    /**
     * Both save paths here call it on the main thread with the file path, or with an empty string
     * on failure.
     */
    interface SaveCallback {
        void onSaved(String destPath);
    }

    /**
     * Marks the saveType argument of savePictureAsync; it declares no values.
     */
    @interface PictureSaveType {
    }
}
