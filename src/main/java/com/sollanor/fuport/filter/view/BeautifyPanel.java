/*
 * Hosts the beautify chooser: a category bar, a face-decorate page, a body-reshape page and a
 * sub-filter selector, with the current category string deciding which page is visible. init()
 * must run first; it inflates the views, wires the listeners, registers a detector callback and an
 * ApplyEffectEvent listener, and replays any category chosen before inflation. setUpContent then
 * fills the pages from FilterDataCenter. Showing and hiding run through animations whose listeners
 * toggle bar clickability and broadcast FilterPanelStatusEvent on EventBus. Body-detection results
 * are throttled and routed through a main-looper Handler that posts body tip events; release() and
 * unregisterEffectEvent() undo the registrations.
 */
package com.sollanor.fuport.filter.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollanor.fuport.common.appstate.FuCore;
import com.sollanor.fuport.common.bitmap.GlobalConfig;
import com.sollanor.fuport.common.bitmap.ScreenInfo;
import com.sollanor.fuport.common.effectstg.EffectUtils;
import com.sollanor.fuport.common.effectstg.FilterInfo;
import com.sollanor.fuport.common.events.ApplyEffectEvent;
import com.sollanor.fuport.common.events.HideSettingContentEvent;
import com.sollanor.fuport.common.events.HideSettingRatioEvent;
import com.sollanor.fuport.common.events.ShowBodyTipsEvent;
import com.sollanor.fuport.common.filter.FilterStrengthManager;
import com.sollanor.fuport.common.storage.SettingsStore;
import com.sollanor.fuport.common.utlis.AccessibilityHelper;
import com.sollanor.fuport.datareport.manager.StatsReporter;
import com.sollanor.fuport.filter.ChooseBeautifyLayout;
import com.sollanor.fuport.filter.FilterEventHelper;
import com.sollanor.fuport.filter.beauty.BeautyAdapter;
import com.sollanor.fuport.filter.beauty.SubBeautySelectorLayout;
import com.sollanor.fuport.filter.body.BodyAdapter;
import com.sollanor.fuport.filter.body.BodyLayout;
import com.sollanor.fuport.filter.body.BodyLevels;
import com.sollanor.fuport.filter.body.BodyTypeRecord;
import com.sollanor.fuport.filter.data.FilterUiDataManager;
import com.sollanor.fuport.filter.data.FilterCategory;
import com.sollanor.fuport.filter.data.FilterStruct;
import com.sollanor.fuport.filter.data.data.FilterDataCenter;
import com.sollanor.fuport.filter.event.CategoryChangeEvent;
import com.sollanor.fuport.filter.event.FilterPanelStatusEvent;
import com.sollanor.fuport.filter.event.SubFilterPanelStatusEvent;
import com.sollanor.fuport.filter.facedecorate.FaceDecorateAdapter;
import com.sollanor.fuport.filter.facedecorate.FaceDecorateLayout;
import com.sollanor.fuport.filter.filterpanel.FilterPositionListener;
import com.sollanor.fuport.filter.report.FilterReport;
import com.sollanor.fuport.libfilter.R;
import com.sollanor.fuport.uimodule.activity.AutoHideController;
import com.sollanor.fuport.uimodule.anim.AnimationHelper;
import com.sollanor.fuport.uimodule.anim.AnimationListenerAdapter;
import com.sollanor.fuport.uimodule.view.AdjustPercentBar;
import com.lemon.faceu.sdk.utils.Logger;
import com.lm.camerabase.detect.DetectEngine;
import com.lm.components.thread.event.EventListener;
import com.lm.components.thread.event.EventBus;
import com.lm.components.utils.DisplayUtils;
import com.lm.faceutil.FuCvDetector;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BeautifyPanel extends RelativeLayout {
    /**
     * Half-transparent black (alpha 0x80), used as the bottom container background when the camera
     * ratio is 0.
     */
    public static final int translucentBlack = Color.parseColor("#80000000");
    /**
     * These static flags are shared by every panel instance. The detector callback posts the
     * not-recognized message only when faceReady and bodyReady are set and effectApplying is
     * clear. Nothing in this class assigns faceReady or bodyReady; effectApplying is written by
     * applyEffectListener.
     */
    public static boolean faceReady = false;
    public static boolean effectApplying = false;
    public static boolean bodyReady = false;
    private View rootView;
    RelativeLayout bottomContent;
    RelativeLayout emptyLayout;
    View bottomContainer;
    ChooseBeautifyLayout chooseLayout;
    public SubBeautySelectorLayout subSelectorLayout;  //子滤镜二级界面
    ImageView backSubIcon;
    TextView titleView;
    Animation fadeInAnim;
    private Animation subHideAnim;
    Animation subShowAnim;
    /**
     * True from onSubCategoryClick opening the selector until hideSubFilter closes it; both
     * methods check it so that neither one runs its open or close steps twice.
     */
    boolean isSubFilterShown;
    int detailType;
    /**
     * Defaults to "beautify". It drives page visibility, the adjust line, the strength manager's
     * default key and which page refreshes after the show animation.
     */
    String currentCategory = "beautify";
    /**
     * Uptime in milliseconds at which the hide animation last started. hidePanel ignores calls
     * made within 500 ms of it.
     */
    long lastAnimTime = 0;
    /**
     * Set in init only after chooseLayout.setUpBars, so onFilterSelected leaves the level bar
     * alone until the bars exist.
     */
    boolean isInitialized = false;

    /**
     * Read only inside init, so setTopEmptyViewClickable has an effect only when it is called
     * before init.
     */
    private boolean topEmptyClickable = false;
    /**
     * Stays -1 until init copies GlobalConfig.cameraRatio. The value -1 falls to the default
     * branch of applyCameraRatioStyle, so no colors change.
     */
    int cameraRatio = -1;
    Context mContext;
    /**
     * Starts from GlobalConfig.isIdle() and is overwritten by applyCameraRatioStyle for ratios 0
     * to 3. It picks the title text color.
     */
    boolean isFullScreen = GlobalConfig.isIdle();
    /**
     * Set when setUpContent receives no usable struct, and cleared at the end of a successful
     * setUpContent.
     */
    private boolean forceUpdate = false;
    /**
     * Copied from state.isMainSet in init. When false, the down arrow is hidden and the back icon
     * is shown and hidden together with the sub-selector.
     */
    boolean isFullMode = false;
    private AdjustPercentBar percentBar;
    public FaceDecorateLayout faceDecorateLayout;
    public BodyLayout bodyLayout;
    /**
     * selectCategory stores its arguments here while rootView is still null; applyPendingCategory
     * replays them once at the end of init.
     */
    private String pendingCategory;
    private boolean pendingFromUser;

    private View adjustLine;
    private LinearLayout downArrowContainer;
    private ImageView downArrowIcon;
    Animation showAnim;
    Animation hideAnim;

    //================================ those for body ========================================
    private final int msgBodyRecognized = 1;
    /**
     * Message codes for mUiHandler. Each handled message removes any pending message of either
     * code, so only the newest detection result is acted on.
     */
    private final int msgBodyNotRecognized = 2;

    /**
     * Bound to the main looper, so tip events and the delayed clear are dispatched on the UI
     * thread whatever thread sends the message.
     */
    Handler mUiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == msgBodyRecognized) {
                mUiHandler.removeMessages(msgBodyRecognized);
                mUiHandler.removeMessages(msgBodyNotRecognized);
                // In the recognized branch, with body detection enabled the "body opened" tip is
                // shown only when some reshape setting is active; otherwise the tip is cleared.
                if (FuCore.instance.bodyDetectEnabled) {
                    BodyLevels bl = FilterDataCenter.getInstance().getBodyShapeData();
                    // b is true only when mType is 0 and every listed level is 0, meaning no
                    // reshaping is applied. For example, thinWaistLevel 30 makes b false, so the
                    // tip appears.
                    boolean b = bl.mType == 0 && bl.bigBreastLevel == 0 && bl.bigHipLevel == 0 && bl.longLegLevel == 0 && bl.smallHeadLevel == 0 && bl.swanNeckLevel == 0
                            && bl.thinArmLevel == 0 && bl.thinLegLevel == 0 && bl.thinWaistLevel == 0;
                    if (b) {
                        EventBus.INSTANCE.dispatch(new ShowBodyTipsEvent("", false));
                    } else {
                        EventBus.INSTANCE.dispatch(new ShowBodyTipsEvent(mContext.getString(R.string.str_tips_beauty_body_opened), true));
                        // The clear is posted as a Runnable, not as one of the two message codes,
                        // so removeMessages does not cancel it. A tip shown now is cleared 1800 ms
                        // later even if newer results arrive in between.
                        mUiHandler.postDelayed(() -> EventBus.INSTANCE.dispatch(new ShowBodyTipsEvent("", false)), 1800);
                    }
                } else {
                    EventBus.INSTANCE.dispatch(new ShowBodyTipsEvent("", false));
                }
            } else if (msg.what == msgBodyNotRecognized) {
                mUiHandler.removeMessages(msgBodyRecognized);
                mUiHandler.removeMessages(msgBodyNotRecognized);
                // In the not-recognized branch, the "not recognized" tip is shown only when the
                // body data holds a non-zero type or level; otherwise the tip is cleared.
                BodyLevels bl = FilterDataCenter.getInstance().getBodyShapeData();
                boolean b = bl.mType == 0 && bl.bigBreastLevel == 0 && bl.bigHipLevel == 0 && bl.longLegLevel == 0 && bl.swanNeckLevel == 0 && bl.thinArmLevel == 0
                        && bl.thinLegLevel == 0 && bl.thinWaistLevel == 0;
                if (b) {
                    EventBus.INSTANCE.dispatch(new ShowBodyTipsEvent("", false));
                } else {
                    EventBus.INSTANCE.dispatch(new ShowBodyTipsEvent(FuCore.mContext.getString(R.string.str_tips_beauty_body_not_recognize), true));
                }
            }
        }
    };

    /**
     * Wall-clock time of the last detector result that was handled, used for the one-second
     * throttle in detectListener.
     */
    long lastDetectTime = 0;

    /**
     * Both are created once and kept, so release() and unregisterEffectEvent() remove the same
     * instances that were added.
     */
    private EventListener applyEffectListener;
    private DetectEngine.ResultCallback detectListener;

    public BeautifyPanel(Context context) {
        this(context, null);
    }

    public BeautifyPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Only stores the context. Views, animations and listeners come from init(), which is why
     * several public methods first check rootView or a view field for null.
     */
    public BeautifyPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    /**
     * Builds the panel. The steps run in this order because later steps read fields set by earlier
     * ones, for example setUpBars needs isFullMode and percentBar.
     */
    public final void init() {
        isFullMode = FilterDataCenter.getInstance().state.isMainSet;

        // Both panel animations last 200 ms. Their listeners below toggle clickability, record
        // lastAnimTime and broadcast panel state.
        showAnim = AnimationHelper.loadAnimation(R.anim.anim_choosed_show, (long) 200, showAnimListener);
        hideAnim = AnimationHelper.loadAnimation(R.anim.anim_choosed_hide, (long) 200, hideAnimListener);

        // Inflating with this panel as root attaches the layout to it and returns the panel
        // itself, so rootView is this view.
        rootView = LayoutInflater.from(mContext).inflate(R.layout.layout_choose_beautify_panel, this);
        bottomContent = (RelativeLayout) rootView.findViewById(R.id.rl_bottom_content);
        emptyLayout = (RelativeLayout) rootView.findViewById(R.id.rl_choose_filter_empty_layout);
        bottomContainer = rootView.findViewById(R.id.rl_bottom_container);
        chooseLayout = (ChooseBeautifyLayout) rootView.findViewById(R.id.rl_choose_filter_layout);
        faceDecorateLayout = rootView.findViewById(R.id.rl_face_decorate_layout);
        bodyLayout = rootView.findViewById(R.id.rl_body_layout);
        // The body adapter must exist before setUpContent reads bodyLayout.adapter.
        bodyLayout.initAdapter();
        adjustLine = rootView.findViewById(R.id.tv_face_adjust_line);
        downArrowIcon = rootView.findViewById(R.id.iv_down_arrow);
        downArrowContainer = rootView.findViewById(R.id.ll_down_arrow);
        // The down arrow first closes the setting popups. It then collapses an open sub-selector;
        // only when none is open does it broadcast a user-triggered hide and hide the panel while
        // holding the filter adjust.
        downArrowContainer.setOnClickListener(v -> {
            EventBus.INSTANCE.dispatch(new HideSettingContentEvent());
            EventBus.INSTANCE.dispatch(new HideSettingRatioEvent());
            if (isSubFilterShown) {
                hideSubFilter(true);
            } else {
                FilterPanelStatusEvent event = new FilterPanelStatusEvent();
                event.isShow = false;
                event.userTriggered = true;
                EventBus.INSTANCE.dispatch(event);
                hidePanel(true);
            }
        });
        percentBar = rootView.findViewById(R.id.lv_filter_model_adjustor);
        updatePercentBarColor();
        chooseLayout.setUpBars(groupChangeListener, filterChooseListener, percentBar, isFullMode);
        isInitialized = true;
        // The title bar and sub-selector are set up before applyCameraRatioStyle, because its
        // switch dereferences titleView and restyles subSelectorLayout.
        initTitleBar();
        initSubSelector();

        // Only wired when setTopEmptyViewClickable(true) was called before init.
        if (topEmptyClickable) {
            emptyLayout.setOnClickListener(emptyClickListener);
        }
        // touchBlocker returns true for every event, so touches on the bottom container never
        // reach views beneath it.
        bottomContainer.setOnTouchListener(touchBlocker);
        // At this first call cameraRatio is still -1, so only the bottom margins change. The call
        // after cameraRatio is copied applies the colors.
        applyCameraRatioStyle();

        // adjust barHeight
        RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) bottomContainer.getLayoutParams();
        // Uses the same dimension that getBarHeight returns, truncated to whole pixels.
        rl.height = (int) FuCore.mContext.getResources().getDimension(R.dimen.height_filter_bar);
        bottomContainer.setLayoutParams(rl);
        cameraRatio = GlobalConfig.cameraRatio;
        applyCameraRatioStyle();
        updateAdjustLine();
        AccessibilityHelper.setContentDescription(downArrowIcon, "filter panel down arrow");
        registerFilterListener();
        // Built only once. Its result is first dropped unless GlobalConfig.primaryMode is set, and
        // then throttled.
        if (detectListener == null) {
            detectListener = result -> {
                if (!GlobalConfig.primaryMode) {
                    return;
                }
                long time = System.currentTimeMillis();
                // Only results more than 1000 ms after the last handled one pass. Because
                // lastDetectTime starts at 0, the first result always passes; results then
                // arriving at t, t+400 and t+1200 ms pass at t and t+1200.
                if (time - lastDetectTime > 1000) {
                    // A positive frame count means a body was recognized. Without one, the
                    // not-recognized message is sent only when both readiness flags are set and no
                    // effect is being applied; in any other case the tip is cleared at once.
                    if (result.frameCounter.count > 0) {
                        Message msg = Message.obtain();
                        msg.what = msgBodyRecognized;
                        mUiHandler.sendMessage(msg);
                    } else if (faceReady && bodyReady && !effectApplying) {
                        Message msg = Message.obtain();
                        msg.what = msgBodyNotRecognized;
                        mUiHandler.sendMessage(msg);
                    } else {
                        EventBus.INSTANCE.dispatch(new ShowBodyTipsEvent("", false));
                    }
                    // Updated only for handled results, so the throttle window runs from the last
                    // handled result, not from the last one received.
                    lastDetectTime = time;
                }
            };
        }

        if (!isFullMode) {
            downArrowContainer.setVisibility(GONE);
        }
        // Removed again in release().
        FuCvDetector.InstanceHolder.instance.addListener(detectListener);
        registerEffectEvent();
        // Runs last, so a category selected before inflation sees the fully built views.
        applyPendingCategory();
    }

    /**
     * Fills the face-decorate, body and chooser pages from FilterDataCenter and restores the saved
     * selections. Without a struct or category list it only sets forceUpdate, resets two stored
     * camera preferences to 0 and returns without touching views.
     */
    public void setUpContent(FilterStruct filterStruct) {
        if (filterStruct == null || filterStruct.getFilterCategoryList() == null) {
            Logger.e("BeautifyManagerPanel", "filter struct is null try force update");
            forceUpdate = true;
            SettingsStore.CameraPrefs.INSTANCE.setInt(1013, 0);
            SettingsStore.CameraPrefs.INSTANCE.setInt(1014, 0);
            return;
        }
        // A makeup category is not kept as the current one here: the sub-selector is collapsed
        // without animation and the category becomes "complexion".
        if (EffectUtils.isMakeupCategory(currentCategory)) {
            hideSubFilter(false);
            currentCategory = "complexion";
        }
        boolean fullMode = isFullMode;
        String prefix = FilterDataCenter.getInstance().state.getPrefix();

        // Each call builds a fresh FaceDecorateAdapter that replaces the previous one on the
        // recycler view.
        faceDecorateLayout.adapter = new FaceDecorateAdapter(faceDecorateLayout.mContext, faceDecorateLayout.controllerCallback);
        faceDecorateLayout.itemsRecyclerView.setAdapter(faceDecorateLayout.adapter);
        faceDecorateLayout.selectedTypes.add(10001);
        faceDecorateLayout.selectedTypes.add(1);
        faceDecorateLayout.selectedTypes.add(2);
        faceDecorateLayout.selectedTypes.add(3);
        faceDecorateLayout.selectedTypes.add(4);
        faceDecorateLayout.selectedTypes.add(5);
        faceDecorateLayout.selectedTypes.add(6);
        faceDecorateLayout.selectedTypes.add(7);
        faceDecorateLayout.selectedTypes.add(8);
        faceDecorateLayout.selectedTypes.add(9);
        faceDecorateLayout.selectedTypes.add(10);
        faceDecorateLayout.selectedTypes.add(11);
        faceDecorateLayout.selectedTypes.add(12);
        faceDecorateLayout.selectedTypes.add(13);
        faceDecorateLayout.selectedTypes.add(14);
        faceDecorateLayout.selectedTypes.add(15);
        faceDecorateLayout.selectedTypes.add(10002);
        faceDecorateLayout.refresh();
        faceDecorateLayout.enabled = true;
        // Restores the stored beauty type, together with the name currently selected in the new
        // adapter.
        faceDecorateLayout.switchAdjustType(FilterDataCenter.getInstance().getBeautyData().type,
                faceDecorateLayout.adapter.getSelectedName(), 0);

        // The body page takes its items from the "body_reshape" category. When that category or
        // its list is null, the adapter keeps its previous items but is still attached and
        // refreshed below.
        FilterCategory category = FilterDataCenter.getInstance().findCategory("body_reshape");
        BodyAdapter bodyAdapter = bodyLayout.adapter;
        Logger.i("BodyAdapter", "setFilterContent : " + (category == null ? null : category.getCategory()));
        List filterInfoList = category == null ? null : category.getFilterInfoList();
        if (filterInfoList == null) {
            Logger.e("BodyAdapter", "setFilterContent by groups is null");
        } else {
            Logger.i("BodyAdapter", "setFilterContent by groups size " + filterInfoList.size());
            // The list is raw, so each element is cast; an element that is not a FilterInfo throws
            // ClassCastException.
            FilterInfo[] infos = new FilterInfo[filterInfoList.size()];
            for (int i = 0; i < filterInfoList.size(); i++) {
                infos[i] = (FilterInfo) filterInfoList.get(i);
            }
            bodyAdapter.filterInfos = infos;
            bodyAdapter.notifyDataSetChanged();
        }
        bodyLayout.itemList.setAdapter(bodyLayout.adapter);
        bodyLayout.refreshAll();
        bodyLayout.refreshAdjustBar();
        bodyLayout.dataLoaded = true;
        // The saved body type serves as both the adapter position and the item type when the
        // selection is restored.
        BodyTypeRecord record = FilterDataCenter.getInstance().getBodyData();
        int index = record.type;
        bodyLayout.adapter.mCurrentPosition = index;
        bodyLayout.setCurrentItem(record.type, bodyLayout.adapter.getItemName(index), index);
        updateDecorateVisibility(currentCategory);
        updateBodyVisibility(currentCategory);
        // The chooser receives the struct held in the data center state; the parameter is used
        // only for the null check above.
        FilterStruct struct = FilterDataCenter.getInstance().state.getFilterStruct();
        Logger.i("BeautifyManagerPanel", "init bar and item");
        chooseLayout.setFilterStruct(struct, prefix, currentCategory, fullMode);
        FilterStrengthManager.getInstance().defaultKey = currentCategory;
        ChooseBeautifyLayout chooseBeautifyLayout = chooseLayout;
        String lastType = currentCategory;
        HashMap<String, Long> choosedMap = FilterDataCenter.getInstance().state.resourceIdMap();
        // Only under the main set: when a positive filter id is saved, the filter adjust
        // controller is primed with that id and the selected position, and initFirstUseAdjust runs
        // only if the current category is "filter".
        if (FilterDataCenter.getInstance().state.isMainSet) {
            if (choosedMap.containsKey("filter")) {
                long filterId = choosedMap.get("filter");
                if (filterId > 0) {
                    AutoHideController ahc = chooseBeautifyLayout.filterAdjustController;
                    int position = FilterDataCenter.getInstance().filterPanel.getSelectedPosition(chooseBeautifyLayout.isBeautyEnabled);
                    ahc.setDelay(filterId);
                    ahc.mLastPosition = position;
                    if ("filter".equals(lastType)) {
                        chooseBeautifyLayout.initFirstUseAdjust();
                    }
                }
            }
        }

        // The category is broadcast before applyForcedDecorate, which may switch to "beautify" and
        // send a second change event.
        CategoryChangeEvent event0 = new CategoryChangeEvent(currentCategory);
        EventBus.INSTANCE.dispatch(event0);
        applyForcedDecorate();
        forceUpdate = false;
    }

    /**
     * Replays the stored selection once, then clears it so that a later init does not apply it
     * again.
     */
    private void applyPendingCategory() {
        if (!TextUtils.isEmpty(pendingCategory)) {
            selectCategory(pendingCategory, pendingFromUser);
            pendingCategory = null;
        }
    }

    /**
     * Does nothing before init. The bar stays unclickable until showAnimListener re-enables it at
     * the end of the animation, and the forced-decorate preference is checked again on every show.
     */
    public final void showPanel() {
        if (rootView != null) {
            chooseLayout.setFilterBarClickAble(false);
            bottomContent.setVisibility(VISIBLE);
            chooseLayout.refreshLoadStatus();
            bottomContent.startAnimation(showAnim);
            applyForcedDecorate();
        }
    }

    /**
     * Calls within 500 ms of the last hide animation start are ignored. For example, a hide at
     * uptime 10,000 blocks a call at 10,300 but not one at 10,600. hideAnimListener sets the panel
     * GONE when the animation ends.
     */
    public final void hidePanel(boolean holdAdjustOnFinish) {
        if (rootView == null) {
            return;
        }
        if (SystemClock.uptimeMillis() - lastAnimTime > 500) {
            chooseLayout.lockTypeBar();
            bottomContent.startAnimation(hideAnim);
            if (holdAdjustOnFinish) {
                holdFilterAdjust();
            }
        }
    }

    /**
     * True only while an animation on bottomContent has started and not yet ended; before init
     * bottomContent is null and the result is false.
     */
    public final boolean isAnimating() {
        Animation animation = bottomContent == null ? null : bottomContent.getAnimation();
        return animation != null && animation.hasStarted() && !animation.hasEnded();
    }

    /**
     * Before init only the arguments are stored. currentCategory is assigned before chooseCategory
     * runs, because chooseCategory reads it.
     */
    public final void selectCategory(String category, boolean fromUser) {
        if (rootView == null) {
            pendingCategory = category;
            pendingFromUser = fromUser;
            return;
        }
        currentCategory = category;
        updateAdjustLine();
        updateDecorateVisibility(category);
        updateBodyVisibility(category);
        hideSubFilter(false);
        chooseLayout.setContentVisibility(true);
        chooseCategory(category);
        FilterCategory fc = FilterDataCenter.getInstance().findCategory(category);
        // An unknown category still changes page visibility and collapses the sub-selector above,
        // but skips the strength key and the report.
        if (fc == null) {
            Logger.e("BeautifyManagerPanel", "get empty filter group, category is " + category);
            return;
        }
        FilterStrengthManager.getInstance().defaultKey = category;
        if ("filter".equals(category)) {
            FilterReport.reportFilterClick(fc, GlobalConfig.primaryMode ? "camera" : "import_album", fromUser);
        } else {
            // Every category except "filter" first holds the filter adjust; both branches then
            // report the click the same way.
            holdFilterAdjust();
            FilterReport.reportFilterClick(fc, GlobalConfig.primaryMode ? "camera" : "import_album", fromUser);
        }
    }

    private void holdFilterAdjust() {
        if (chooseLayout != null) {
            chooseLayout.holdFilterAdjust();
        }
    }

    /**
     * Selects the category in the chooser, starts the first-use adjust for "filter" when a
     * positive id is saved, and posts the change through FilterEventHelper instead of EventBus
     * directly.
     */
    private void chooseCategory(String category) {
        FilterCategory fc = FilterDataCenter.getInstance().findCategory(category);
        if (fc == null) {
            Logger.e("BeautifyManagerPanel", "choose type, filter category is empty " + category);
            return;
        }
        chooseLayout.selectCategory(fc);

        HashMap<String, Long> choosedMap = FilterDataCenter.getInstance().state.resourceIdMap();
        if ("filter".equals(currentCategory)) {
            if (choosedMap.containsKey(currentCategory)) {
                long count = choosedMap.get(currentCategory);
                if (count > 0) {
                    chooseLayout.initFirstUseAdjust();
                }
            }
        }
        CategoryChangeEvent event = new CategoryChangeEvent(fc.getCategory());
        FilterEventHelper.postEvent(event);
    }

    private int getItemMarginStart() {
        DisplayMetrics outMetrics = ScreenInfo.getDisplayMetrics();
        // Centers one item on screen, minus the adapter side margin. With a width of 1080, an item
        // size of 200 and a margin of 20: (1080 - 200) / 2 - 20 = 420.
        return (outMetrics.widthPixels - FilterUiDataManager.filterItemSize) / 2 - BeautyAdapter.SIDE_MARGIN;
    }

    public int getBarHeight() {
        // Read from resources on every call, so it follows the current configuration.
        return (int) FuCore.mContext.getResources().getDimension(R.dimen.height_filter_bar);
    }

    public void setCameraRatio(int ratio) {
        // Before init bottomContainer is null, so applyCameraRatioStyle only updates margins and
        // the new ratio is applied by a later call.
        cameraRatio = ratio;
        applyCameraRatioStyle();
    }

    /**
     * Places the percent bar above the filter bar. The space left over is bottomSpace minus the
     * bar height; if it exceeds 2 * 8dp + 40dp, the bar keeps an 8dp margin with light colors,
     * otherwise the margin grows by any positive excess of bottomSpace over the bar height.
     */
    private void updateBottomMargin() {
        int heightBarHeight = getBarHeight();
        int left = DisplayUtils.dpToPx(8f);
        int right = DisplayUtils.dpToPx(40f);
        int restHeight = GlobalConfig.bottomSpace - heightBarHeight;
        if (percentBar != null) {
            // At a density of 1 with a bar height of 100: bottomSpace 180 leaves 80 > 56, so the
            // margin is 8 and colors are light; bottomSpace 140 leaves 40, so the margin is 8 + 40
            // = 48; bottomSpace 60 gives max(60, 100) - 100 = 0, so the margin is 8.
            if (restHeight > (left * 2 + right)) {
                percentBar.setUpUiColor(true);
            } else {
                left += (Math.max(GlobalConfig.bottomSpace, heightBarHeight) - heightBarHeight);
                percentBar.setUpUiColor(false);
            }
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) percentBar.getLayoutParams();
            params.bottomMargin = left;
            percentBar.setLayoutParams(params);
        }
        if (faceDecorateLayout != null) {
            faceDecorateLayout.updateAdjustBarMargin();
        }
        if (bodyLayout != null) {
            bodyLayout.updateBarMargins();
        }
    }

    private void applyCameraRatioStyle() {
        // Margins are updated first, even when the views needed for the color switch below are
        // still missing.
        updateBottomMargin();
        if (bottomContainer == null) {
            return;
        }
        if (faceDecorateLayout == null) {
            return;
        }
        if (bodyLayout == null) {
            return;
        }
        if (chooseLayout == null) {
            return;
        }
        // Ratio 0 uses the translucent background with white text and icons; ratios 1 to 3 use an
        // opaque white background with black text.
        // Any other value, including the initial -1, leaves the styles unchanged.
        switch (cameraRatio) {
            case 0:
                isFullScreen = true;
                bottomContainer.setBackgroundColor(translucentBlack);
                chooseLayout.setFullScreenRatio(true);
                faceDecorateLayout.setFullScreenRatio(true);
                bodyLayout.setFullScreenRatio(true);
                titleView.setTextColor(Color.WHITE);
                adjustLine.setBackgroundColor(Color.WHITE);
                downArrowIcon.setImageResource(R.drawable.panel_ic_packup_w);
                if (subSelectorLayout != null) {
                    subSelectorLayout.setFullScreenRatio(true);
                }
                break;
            case 1:
            case 2:
            case 3:
                isFullScreen = false;
                bottomContainer.setBackgroundColor(Color.WHITE);
                chooseLayout.setFullScreenRatio(false);
                faceDecorateLayout.setFullScreenRatio(false);
                bodyLayout.setFullScreenRatio(false);
                titleView.setTextColor(Color.BLACK);
                adjustLine.setBackgroundColor(Color.BLACK);
                downArrowIcon.setImageResource(R.drawable.panel_ic_packup_b);
                if (subSelectorLayout != null) {
                    subSelectorLayout.setFullScreenRatio(false);
                }
            default:
                break;
        }
    }

    /**
     * Sets the decorate page's active state from needRender and refreshes every body item.
     */
    public final void refreshFaceDecorate(boolean needRender) {
        if (faceDecorateLayout != null) {
            faceDecorateLayout.setActive(needRender);
        }
        if (bodyLayout != null) {
            bodyLayout.refreshAll();
        }
    }

    public final void setFilterBarVisible(boolean visible) {
        // Forwards the flag to setMakeupLocked; this method changes no visibility itself.
        if (chooseLayout != null) {
            chooseLayout.setMakeupLocked(visible);
        }
    }

    public void setTopEmptyViewClickable(boolean clickable) {
        topEmptyClickable = clickable;
    }

    private void initTitleBar() {
        titleView = (TextView) rootView.findViewById(R.id.tv_filter_title_bar);
        // Uses isFullScreen as it stands at this point; applyCameraRatioStyle sets the final color
        // right after.
        titleView.setTextColor(isFullScreen ? Color.WHITE : Color.BLACK);
        backSubIcon = (ImageView) rootView.findViewById(R.id.ivBackSub);
        // The back icon collapses the sub-selector with animation.
        backSubIcon.setOnClickListener(v -> {
            hideSubFilter(true);
        });
        fadeInAnim = AnimationHelper.loadDefaultAnimation(R.anim.fadein);

    }

    /**
     * The sub-selector shares filterChooseListener with the main bar, so selections from either go
     * through onFilterSelected. The hide animation lasts 150 ms and ends in subHideListener.
     */
    private void initSubSelector() {
        subSelectorLayout = (SubBeautySelectorLayout) rootView.findViewById(R.id.sub_filter_select_layout_container);
        subSelectorLayout.setOnDownListener(new SubBeautySelectorLayout.OnDownListener() {
        });
        subSelectorLayout.setChooseFilterLsn(filterChooseListener);
        subShowAnim = AnimationHelper.loadDefaultAnimation(R.anim.anim_choosed_show);
        subHideAnim = AnimationHelper.loadAnimation(R.anim.anim_choosed_hide, (long) 150, subHideListener);
    }


    /**
     * The clear text is shown again and a closed sub-panel status is broadcast on every call, even
     * when no selector was open.
     */
    public final void hideSubFilter(boolean withAnim) {
        if (chooseLayout != null) {
            chooseLayout.setClearTextView(VISIBLE);
        }
        if (isSubFilterShown) {
            // Both paddings come from getBarHeight, so with an unchanged dimension the translation
            // range is 0; the animator's end callback still hides the selector and restores the
            // content.
            int originPadding = getBarHeight();
            isSubFilterShown = false;
            setIsSubFilterShow(false);
            if (!isFullMode) {
                backSubIcon.setVisibility(GONE);
            }
            int destPadding = getBarHeight();
            chooseLayout.hideAdjustBar();
            // With animation, the translation animator (skipped under the main set) and
            // subHideAnim both finish by hiding the selector. Without animation the swap happens
            // immediately.
            if (withAnim) {
                animateBottomTranslation(originPadding, destPadding);
                subSelectorLayout.clearAnimation();
                subSelectorLayout.startAnimation(subHideAnim);
            } else {
                subSelectorLayout.setVisibility(GONE);
                chooseLayout.setContentVisibility(true);
            }
            chooseLayout.refresh();
            titleView.setVisibility(GONE);
            chooseLayout.setContentVisibility(true);
        }
        notifyFilterShow(false);
    }

    /**
     * Static, so it only broadcasts the sub-panel state and touches no instance fields.
     */
    static void notifyFilterShow(boolean isShow) {
        SubFilterPanelStatusEvent event = new SubFilterPanelStatusEvent();
        event.isShow = isShow;
        EventBus.INSTANCE.dispatch(event);
    }

    /**
     * Returns whether an open sub-selector was found and closed with animation.
     */
    public final boolean dismissSubFilter() {
        if (subSelectorLayout != null && isSubFilterShown) {
            hideSubFilter(true);
            return true;
        }
        return false;
    }

    /**
     * Checks the view's real visibility, not the flag. While the hide animation runs the selector
     * stays VISIBLE, so this returns true even though isSubFilterShown is already false.
     */
    public final boolean isSubFilterVisible() {
        if (subSelectorLayout != null && subSelectorLayout.getVisibility() == VISIBLE) {
            return true;
        }
        return false;
    }

    public final void resetToContent() {
        if (chooseLayout != null) {
            chooseLayout.setContentVisibility(true);
        }
        hideSubFilter(false);
    }

    /**
     * Unlike selectCategory, this only records the category and updates the adjust line; it
     * changes no page visibility and sends no event.
     */
    public final void setCurrentCategory(String category) {
        currentCategory = category;
        updateAdjustLine();
    }

    /**
     * Skipped under the main set. Otherwise it slides bottomContent from 0 to originPadding minus
     * destPadding over 150 ms, then resets the offset and swaps the selector back to the content.
     */
    private void animateBottomTranslation(int originPadding, int destPadding) {
        if (FilterDataCenter.getInstance().state.isMainSet) {
            return;
        }
        ValueAnimator animator = ValueAnimator.ofFloat(0, originPadding - destPadding);
        animator.setTarget(bottomContent);
        animator.setDuration(150).start();
        animator.addUpdateListener(animation -> {
            if (mContext == null) {
                return;
            }
            float value = (Float) animation.getAnimatedValue();
            bottomContent.setTranslationY(value);
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (mContext == null) {
                    return;
                }
                bottomContent.setTranslationY(0);
                subSelectorLayout.setVisibility(GONE);
                chooseLayout.setContentVisibility(true);
            }
        });
    }

    private void updateDecorateVisibility(String category) {

        // The layout is null before init.
        if (faceDecorateLayout == null) {
            return;
        }
        // face decorate, only type beauty, we show it. and when we show the face decorate panel,
        // we never again show the use decorate tips.
        faceDecorateLayout.setVisibility("beautify".equals(category) ? VISIBLE : GONE);
        if ("beautify".equals(category)) {
            // Clearing the force flag here means applyForcedDecorate switches to "beautify" only
            // once after the flag is set to 1.
            SettingsStore.CameraPrefs.INSTANCE.setInt("sys_need_show_use_decorate_tips", 0);
            SettingsStore.CameraPrefs.INSTANCE.setInt("sys_need_force_use_decorate", 0);
        }
    }

    /**
     * Assumes init has run; the callers in this class reach it only after init or after
     * setUpContent.
     */
    private void updateBodyVisibility(String category) {
        boolean isBody = "body_reshape".equals(category);
        bodyLayout.setVisibility(isBody ? VISIBLE : GONE);
        if (isBody) {
            bodyLayout.refreshAll();
        }
        // when the beauty panel is shown, the use decorate tips are not shown again.
        if ("beautify".equals(category)) {
            SettingsStore.CameraPrefs.INSTANCE.setInt("sys_need_show_use_decorate_tips", 0);
            SettingsStore.CameraPrefs.INSTANCE.setInt("sys_need_force_use_decorate", 0);
        }
    }

    /**
     * Reloads the beauty bar data when the chooser exists.
     */
    public final void refreshChooser() {
        if (chooseLayout == null) {
            return;
        }
        if (chooseLayout == null) {
            return;
        }
        chooseLayout.beautyBar.refreshData();
    }

    //==========================================================================================
    //                                 listeners(Animation and UI)
    //==========================================================================================

    private void registerFilterListener() {
        // filterStateListener forwards each position change to chooseLayout.updateLoadStatus.
        FilterDataCenter.getInstance().addFilterListener(filterStateListener);
    }

    //==========================================================================================
    //                                      listeners
    //==========================================================================================

    FilterCategoryAdapter.SelectionListener groupChangeListener = new FilterCategoryAdapter.SelectionListener() {
        // The decorate refresh is posted, so it runs on a later main-loop turn, after
        // selectCategory has made the decorate page visible.
        @Override
        public void onCategorySelected(String category, boolean fromUser) {
            selectCategory(category, fromUser);
            if ("beautify".equals(category)) {
                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateFaceDecorate();
                    }
                });
            }
        }
    };

    // handles filter selection and entering a sub filter group
    public BeautyAdapter.FilterSelectListener filterChooseListener = new BeautyAdapter.FilterSelectListener() {

        // Applies the filter first. The level bar is then updated only after init and only for
        // "filter" or makeup categories, with its strength read by resource id and detail type on
        // a 0 to 100 scale whose default depends on the category.
        @Override
        public void onFilterSelected(int index, FilterInfo filterInfo) {
            detailType = filterInfo.getDetailType();
            FilterDataCenter.getInstance().applyFilter(filterInfo, false, false);
            if (isInitialized) {
                ChooseBeautifyLayout container = chooseLayout;
                if (container.levelBar != null) {
                    if ("filter".equals(filterInfo.getCategory())
                            || EffectUtils.isMakeupCategory(filterInfo.getCategory())) {
                        container.setupAdjustBarForFilter(filterInfo);
                        FilterStrengthManager manager = FilterStrengthManager.getInstance();
                        manager.defaultKey = filterInfo.getCategory();
                        int strength = manager.get(String.valueOf(filterInfo.getResourceId()), filterInfo.getDetailType());
                        container.levelBar.setValueRange(100, 0,
                                FilterStrengthManager.getDefaultStrengthByName(filterInfo.getCategory()), true);
                        container.levelBar.setPercent(strength);
                        container.currentFilterInfo = filterInfo;
                        // "complexion" or a makeup resource id fades the level adjuster out, any
                        // other makeup category notifies the sub-filter controller, and a plain
                        // filter updates the adjust controller and reports the slider state.
                        if (EffectUtils.isMakeupCategory(filterInfo.getCategory())) {
                            if ("complexion".equals(filterInfo.getCategory())
                                    || EffectUtils.isMakeupId(filterInfo.getResourceId())) {
                                container.levelAdjuster.fadeOut(container.idleTask);
                            } else {
                                container.subFilterController.dispatchNotify();
                            }
                        } else {
                            container.filterAdjustController.update(filterInfo.getResourceId(), index);
                            int state = container.filterAdjustController.state;
                            // Any non-zero controller state is reported as 1, so the event only
                            // ever carries 0 or 1.
                            if (state != 0) {
                                state = 1;
                            }
                            JSONObject data = new JSONObject();
                            try {
                                data.put("status", state);
                            } catch (JSONException e) {
                            }
                            StatsReporter.reportEventJson("adjust_filter_rate_slider", data);
                        }
                    }
                }
            }
            chooseLayout.beautyBar.refreshData();
        }

        // Opens the sub-selector for a category found in state.categoryByKey. Adapters are cached
        // per category and created only on the first open; the last scroll position is restored
        // from positionsByCategory.
        @Override
        public void onSubCategoryClick(String category) {
            notifyFilterShow(true);
            FilterCategory fc = FilterDataCenter.getInstance().state.categoryByKey.get(category);
            if (chooseLayout != null) {
                chooseLayout.setClearTextView(GONE);
            }
            String prefix = FilterDataCenter.getInstance().state.getPrefix();
            SubBeautySelectorLayout selector = subSelectorLayout;
            selector.currentCategory = fc.getCategory();
            selector.sizeByCategory.put(fc.getCategory(), fc.getFilterInfoList().size());
            selector.adapter = selector.adaptersByCategory.get(fc.getCategory());
            if (selector.adapter == null) {
                selector.adapter = new BeautyAdapter(selector.mContext, selector.itemListener);
                selector.adaptersByCategory.put(fc.getCategory(), selector.adapter);
            }
            selector.adapter.setFullScreenRatio(selector.fullScreenRatio);
            selector.adapter.setFilterCategory(prefix, fc);
            selector.mRecyclerView.setAdapter(selector.adapter);
            Integer lastPosition = selector.positionsByCategory.get(selector.currentCategory);
            if (lastPosition != null) {
                selector.mRecyclerView.scrollToPosition(lastPosition);
            }
            // show the sub filter panel
            if (!isSubFilterShown) {
                isSubFilterShown = true;
                setIsSubFilterShow(true);
                if (!isFullMode) {
                    backSubIcon.setVisibility(VISIBLE);
                }
                titleView.setText(fc.getDisplayName());
                titleView.setTextColor(isFullScreen ? Color.WHITE : Color.BLACK);
                titleView.setVisibility(VISIBLE);
                titleView.startAnimation(fadeInAnim);
                chooseLayout.setContentVisibility(false);
                subSelectorLayout.setVisibility(VISIBLE);
                subSelectorLayout.startAnimation(subShowAnim);
                ChooseBeautifyLayout chooser = chooseLayout;
                String groupName = fc.getCategory();
                // skin 分类不更新滤镜和调节条
                if (!"skin".equals(groupName)) {
                    FilterStrengthManager manager = FilterStrengthManager.getInstance();
                    manager.defaultKey = groupName;
                    // Re-applies the group's last selected filter so that the preview matches the
                    // selector.
                    if (FilterDataCenter.getInstance().state.infoByCategoryMap().get(groupName) != null) {
                        // apply the last selected filter of the group
                        FilterInfo info = FilterDataCenter.getInstance().state.infoByCategoryMap().get(groupName);
                        FilterDataCenter.getInstance().applyFilter(info, false, false);
                    }
                    // update the adjust bar
                    if (!EffectUtils.isMakeupId(FilterDataCenter.getInstance().state.resourceIdMap().get(groupName))) {
                        int strength;
                        // A missing default gives 100, and a default of 0 also becomes 100. In
                        // primary mode the stored preference keyed by group name wins; otherwise
                        // localStrengths does. For example, a default of 60 with nothing saved
                        // gives 60.
                        if (!TextUtils.isEmpty(groupName) && FilterStrengthManager.nameToDefaultStrength.get(groupName) != null) {
                            int defaultValue = FilterStrengthManager.nameToDefaultStrength.get(groupName).intValue();
                            if (GlobalConfig.primaryMode) {
                                strength = manager.mSharedPreferences.getInt(String.valueOf(groupName),
                                        defaultValue == 0 ? 100 : defaultValue);
                            } else {
                                int fallback = defaultValue == 0 ? 100 : defaultValue;
                                strength = manager.localStrengths.get(groupName) == null
                                        ? fallback : manager.localStrengths.get(groupName).intValue();
                            }
                        } else {
                            strength = 100;
                        }
                        chooser.subFilterController.dispatchNotify();
                        chooser.levelBar.setValueRange(100, 0,
                                FilterStrengthManager.getDefaultStrengthByName(groupName), true);
                        chooser.levelBar.setPercent(strength);
                    } else {
                        // For a makeup resource id the adjust controller is reset instead of the
                        // level bar being set.
                        chooser.filterAdjustController.reset();
                    }
                }
                String groupId = fc.getCategory();
                String displayName = fc.getDisplayName();
                // String.valueOf turns a null id into "null", so only an empty id or an empty
                // display name skips the report; the return ends only this report step.
                if (TextUtils.isEmpty(String.valueOf(groupId)) || TextUtils.isEmpty(displayName)) {
                    Logger.w("FilterPageReport", "reportEnterSubFilter: groupId=" + groupId + " groupName=" + displayName);
                    return;
                }

                Map<String, String> params = new HashMap<>();
                params.put("beauty_id", String.valueOf(groupId));
                params.put("beauty_name", displayName);
                // In primary mode the source is "camera" and the type "unknown". Otherwise the
                // source is "edit_page" and the type is "pic" when GlobalConfig.code equals 1001,
                // else "video".
                params.put("enter_from", GlobalConfig.primaryMode ? "camera" : "edit_page");
                if (GlobalConfig.primaryMode) {
                    params.put("type", "unknown");
                } else {
                    params.put("type", (GlobalConfig.code == 1001 ? "pic" : "video"));
                }
                StatsReporter.reportEvent("enter_special_effect_beauty_detail", params);
            }
        }
    };

    //==========================================================================================
    //                                      animations
    //==========================================================================================
    private AnimationListenerAdapter subHideListener = new AnimationListenerAdapter() {
        @Override
        public void onAnimationStart(Animation animation) {
            super.onAnimationStart(animation);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (mContext != null) {
                subSelectorLayout.setVisibility(GONE);
                chooseLayout.setContentVisibility(true);
            }
            super.onAnimationEnd(animation);
        }
    };

    AnimationListenerAdapter showAnimListener = new AnimationListenerAdapter() {
        // The bar stays unclickable for the whole show animation, and a panel-shown status goes
        // out when the animation starts.
        @Override
        public void onAnimationStart(Animation animation) {
            chooseLayout.setFilterBarClickAble(false);
            chooseLayout.refresh();
            FilterPanelStatusEvent event = new FilterPanelStatusEvent();
            event.isShow = true;
            EventBus.INSTANCE.dispatch(event);
            super.onAnimationStart(animation);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Clicks are re-enabled only at the end. The current page then refreshes: the decorate
            // page through a posted call, the body page directly.
            chooseLayout.setFilterBarClickAble(true);
            super.onAnimationEnd(animation);
            if (currentCategory.equals("beautify")) {
                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateFaceDecorate();
                    }
                });
            } else if (currentCategory.equals("body_reshape")) {
                bodyLayout.refreshAll();
            }
        }
    };

    AnimationListenerAdapter hideAnimListener = new AnimationListenerAdapter() {
        // The start time feeds the 500 ms guard in hidePanel, and the bar becomes unclickable
        // until the next show animation ends.
        @Override
        public void onAnimationStart(Animation animation) {
            lastAnimTime = SystemClock.uptimeMillis();
            chooseLayout.setFilterBarClickAble(false);
            super.onAnimationStart(animation);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            setVisibility(GONE);
            FilterPanelStatusEvent event = new FilterPanelStatusEvent();
            event.isShow = false;
            EventBus.INSTANCE.dispatch(event);
            super.onAnimationEnd(animation);
        }
    };

    //==========================================================================================
    //                                 filter state
    //==========================================================================================

    public FilterPositionListener filterStateListener = new FilterPositionListener() {
        @Override
        public void onPositionChanged(int position) {
            if (chooseLayout != null) {
                chooseLayout.updateLoadStatus(position);
            }
        }
    };


    //==========================================================================================
    //                                 Just for view
    //==========================================================================================

    public final void updatePercentBarColor() {
        // Light colors are used only when the main set is active and GlobalConfig.useLightBar() is
        // true.
        if (percentBar != null) {
            boolean state = FilterDataCenter.getInstance().state.isMainSet && GlobalConfig.useLightBar();
            percentBar.setUpUiColor(state);
        }
    }

    View.OnTouchListener touchBlocker = (v, event) -> true;
    View.OnClickListener emptyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hidePanel(true);
            resetToContent();
        }
    };

    private void updateAdjustLine() {

        // The line is hidden on the "filter" category and shown on every other one, including
        // before content loads.
        if (adjustLine != null) {
            adjustLine.setVisibility("filter".equals(currentCategory) ? GONE : VISIBLE);
        }
    }

    private void applyForcedDecorate() {
        // Only a stored value of exactly 1 forces the switch; selecting "beautify" resets the
        // value to 0 in updateDecorateVisibility.
        boolean forced = SettingsStore.CameraPrefs.INSTANCE.getInt("sys_need_force_use_decorate", 0) == 1;
        if (forced) {
            selectCategory("beautify", false);
        }
    }

    void setIsSubFilterShow(boolean isShow) {
        if (chooseLayout != null) {
            chooseLayout.setIsSubFilterShow(isShow);
        }
    }

    public String getCurCategory() {
        return currentCategory;
    }

    /**
     * Drops pending tip messages, detaches the detector callback and clears any visible tip. The
     * effect listener is removed separately through unregisterEffectEvent.
     */
    public final void release() {
        mUiHandler.removeMessages(msgBodyRecognized);
        mUiHandler.removeMessages(msgBodyNotRecognized);
        FuCvDetector.InstanceHolder.instance.removeListener(detectListener);
        EventBus.INSTANCE.dispatch(new ShowBodyTipsEvent("", false));
    }

    private void registerEffectEvent() {
        // Created once, but added again on every call. Each ApplyEffectEvent overwrites the static
        // effectApplying that the detector callback checks.
        if (applyEffectListener == null) {
            applyEffectListener = event -> effectApplying = ((ApplyEffectEvent) event).apply;
        }
        EventBus.INSTANCE.addListener("ApplyEffectEvent", applyEffectListener);
    }

    public final void unregisterEffectEvent() {
        if (applyEffectListener != null) {
            EventBus.INSTANCE.removeListener("ApplyEffectEvent", applyEffectListener);
        }
    }

    public final void updateFaceDecorate() {
        // Reloads the decorate items; the posted calls from the category listener and the show
        // animation use it.
        if (faceDecorateLayout != null) {
            faceDecorateLayout.refresh();
        }
    }
}
