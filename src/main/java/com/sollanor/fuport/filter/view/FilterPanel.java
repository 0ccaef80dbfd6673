/*
 * Hosts the camera's filter picker as a RelativeLayout: init inflates and wires the child views,
 * and setUpContent then builds the list adapter from FilterDataCenter, creates the
 * FilterPanelController and registers data listeners. Both must run in that order before
 * showPanel, hidePanel or onFilterChanged, because those read views, adjustPresenter and
 * adjustController assigned there. When the selected filter changes, onFilterChanged refreshes the
 * adjust bar, scrolls the list to the item and picks the group shown in the group bar. Listeners
 * on the group bar, list layout and manage layout keep the three in step. onDetachedFromWindow
 * removes the data-center listeners that setUpContent registered.
 */
package com.sollanor.fuport.filter.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.sollanor.fuport.common.CallbackHolder;
import com.sollanor.fuport.common.appstate.FuCore;
import com.sollanor.fuport.common.bitmap.GlobalConfig;
import com.sollanor.fuport.common.bitmap.ScreenInfo;
import com.sollanor.fuport.common.effectstg.FilterInfo;
import com.sollanor.fuport.common.events.HideFilterPanelEvent;
import com.sollanor.fuport.common.events.HideSettingContentEvent;
import com.sollanor.fuport.common.events.HideSettingRatioEvent;
import com.sollanor.fuport.common.events.ShutterBtnVisibleEvent;
import com.sollanor.fuport.common.storage.SettingsStore;
import com.sollanor.fuport.datareport.manager.StatsReporter;
import com.sollanor.fuport.filter.FilterPanelController;
import com.sollanor.fuport.filter.ViewFadeHelper;
import com.sollanor.fuport.filter.beauty.BeautyAdapter;
import com.sollanor.fuport.filter.data.FilterCategory;
import com.sollanor.fuport.filter.data.FilterManager;
import com.sollanor.fuport.filter.data.FilterStruct;
import com.sollanor.fuport.filter.data.FilterUiDataManager;
import com.sollanor.fuport.filter.data.data.FilterDataCenter;
import com.sollanor.fuport.filter.db.FilterStorage;
import com.sollanor.fuport.filter.db.room.entity.FilterLabelInfo;
import com.sollanor.fuport.filter.event.FilterPanelStatusEvent;
import com.sollanor.fuport.filter.filterpanel.FilterAdjustPercentBar;
import com.sollanor.fuport.filter.filterpanel.FilterGroupBar;
import com.sollanor.fuport.filter.filterpanel.FilterPanelAdapter;
import com.sollanor.fuport.filter.filterpanel.FilterPanelConstants;
import com.sollanor.fuport.filter.filterpanel.FilterPanelContentBar;
import com.sollanor.fuport.filter.filterpanel.FilterPanelLayout;
import com.sollanor.fuport.filter.filterpanel.FilterPositionListener;
import com.sollanor.fuport.filter.filterpanel.manage.FilterPanelManageLayout;
import com.sollanor.fuport.libfilter.R;
import com.sollanor.fuport.uimodule.anim.AnimationHelper;
import com.sollanor.fuport.uimodule.anim.AnimationListenerAdapter;
import com.sollanor.fuport.uimodule.activity.AutoHideController;
import com.sollanor.fuport.uimodule.activity.DecorateFragment;
import com.lm.components.thread.event.EventBus;
import com.lm.components.utils.DirUtils;
import com.lm.components.utils.DisplayUtils;
import com.lemon.faceu.sdk.utils.Logger;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 滤镜选择panel。
 */
public class FilterPanel extends RelativeLayout implements FilterPanelController.FilterPanelListener, ReloadableLayout.ReloadListener {
    /**
     * Log tag used by the Logger calls in onFilterChanged and the group bar and layout listeners.
     */
    private static final String TAG = "TwoFaceImageView";

    Context mContext;
    /**
     * Main-thread handler; onFilterChanged posts its list scroll through it so the scroll runs
     * after the current call has notified the list.
     */
    Handler mUiHandler;
    /** A dialog the panel has open, or null; while one is open the camera leaves volume keys to the system. */
    public android.app.Dialog activeDialog;

    // 底部滤镜panel
    Animation hideAnimation, showAnimation;
    /**
     * Only this part is shown, hidden and animated by showPanel and hidePanel; the panel view
     * itself is set GONE when the hide animation ends.
     */
    RelativeLayout bottomContent;  // 滤镜面板的内容部分
    FilterLoadErrorView errorView;  // 加载错误tip
    ImageView downArrowImage;
    LinearLayout downArrowLayout;
    // 底部容器，背景随比例变化
    View bottomContainer;
    public FilterGroupBar groupBar;
    public FilterPanelLayout contentLayout;
    FilterPanelManageLayout manageLayout;

    public FilterPanelController panelController;

    /**
     * Values 1 to 3 pick the non-full-screen look in updateBackground; any other value leaves the
     * current colours unchanged.
     */
    private int cameraRatio = 0;  // 0 为全屏

    public boolean decorateEnabled;

    /**
     * Set in showPanel and cleared in hidePanel; hidePanel does nothing while it is false, so a
     * second hide does not replay the animation.
     */
    private boolean panelShowing;   // panel is on showing or showed.
    View rootView;   // panel's root view.

    /**
     * Set at the end of init's view wiring; until then onFilterChanged returns at once.
     */
    private boolean initialized;

    /**
     * Copied from FilterDataCenter's state.newMode in setUpContent only. While true,
     * onFilterChanged ignores changes that were not made by the user.
     */
    private boolean useSharedIndex;

    /**
     * Created at the end of init. setupAdjustBar and adjustCallback use it without a null check,
     * so init must have run first.
     */
    AutoHideController adjustPresenter = null;
    /**
     * Created in setUpContent around adjustBar; the auto-hide listener checks it for null because
     * init creates adjustPresenter before this exists.
     */
    ViewFadeHelper adjustController = null;
    FilterAdjustPercentBar adjustBar;


    /**
     * 滤镜加载结果回调，当前不做处理。
     */
    CallbackHolder.LongResultCallback longResultCallback = new CallbackHolder.LongResultCallback() {
        // The empty body is kept in a field so registerListeners and onDetachedFromWindow add and
        // remove the same instance.
        @Override
        public void onResult(boolean success, final String msg, final long resultCode) {
        }
    };

    /**
     * FilterDataCenter reports a load status here, the same status values initFilterCategory reads
     * from its state, and the error and group views are switched to match.
     */
    private FilterPositionListener filterPositionListener = new FilterPositionListener() {
        @Override
        public void onPositionChanged(int category) {
            updateCategoryVisibility(category);
        }
    };

    public FilterPanel(Context context) {
        this(context, null);
    }

    public FilterPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Builds no child views; init must be called before the panel is used.
     */
    public FilterPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 初始化界面
     */
    public final void init() {
        // Must run before setUpContent, showPanel or onFilterChanged, since those dereference the
        // views and objects assigned here.
        mContext = getContext();
        mUiHandler = new Handler(Looper.getMainLooper());

        // Inflating with this panel as root attaches the layout's children to it, so rootView is
        // the panel itself and is non-null from here on.
        rootView = LayoutInflater.from(mContext).inflate(R.layout.layout_choose_filter_panel, this);
        contentLayout = rootView.findViewById(R.id.rl_filter_panel);
        contentLayout.setIFilterPanelLayoutLsn(layoutListener);

        bottomContent = rootView.findViewById(R.id.rl_bottom_content);
        bottomContainer = rootView.findViewById(R.id.rl_bottom_container);
        adjustBar = rootView.findViewById(R.id.lv_filter_model_adjustor);

        downArrowImage = rootView.findViewById(R.id.iv_down_arrow);
        downArrowLayout = rootView.findViewById(R.id.ll_down_arrow);
        // 收起箭头点击
        downArrowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All three hide events are sent so the settings content, the ratio menu and the
                // filter panel close together on one tap.
                EventBus.instance.dispatch(new HideSettingContentEvent());
                EventBus.instance.dispatch(new HideSettingRatioEvent());
                EventBus.instance.dispatch(new HideFilterPanelEvent());
            }
        });

        errorView = rootView.findViewById(R.id.filter_load_error_tip_view);
        // The error view's reload action calls onReload, which asks FilterDataCenter to load the
        // data again.
        errorView.setReloadListener(this);

        manageLayout = rootView.findViewById(R.id.filter_panel_manage_layout);

        groupBar = rootView.findViewById(R.id.filter_group_bar);
        groupBar.setGroupBarListener(groupBarListener);

        // Both animations last 200 ms; their listeners dispatch FilterPanelStatusEvent and handle
        // visibility.
        showAnimation = AnimationHelper.loadAnimation(R.anim.anim_choosed_show, 200L, showAnimationListener);
        hideAnimation = AnimationHelper.loadAnimation(R.anim.anim_choosed_hide, 200L, hideAnimationListener);

        initialized = true;
        // Applies any ratio given to setCameraRatio before init, when updateBackground had
        // returned early because the views were still null.
        updateBackground();

        // Sets the error or list state from the current load status before setUpContent registers
        // filterPositionListener for later changes.
        initFilterCategory();
        adjustPresenter = new AutoHideController(autoHideListener);
    }

    /**
     * The controller is created once and reused on later calls, but the adapter is replaced each
     * time. The old one is removed from FilterDataCenter before the new one is added, so the data
     * center does not notify an adapter that is no longer shown.
     */
    public void setUpContent(DecorateFragment pageFragment) {
        if (panelController == null) {
            panelController = new FilterPanelController();
            panelController.listener = this;
        }

        FilterPanelLayout layout = contentLayout;
        if (layout.contentBar != null) {
            FilterPanelContentBar bar = layout.contentBar;
            if (bar.adapter != null) {
                FilterDataCenter.getInstance().removeAdapter(bar.adapter);
            }
            bar.adapter = new FilterPanelAdapter(bar, bar.mContext, bar.contentBarCallback);
            FilterPanelAdapter adapter = bar.adapter;
            List<FilterInfo> filterList = FilterDataCenter.getInstance().filterPanel.filterList;
            List<FilterInfo> collectionList = FilterDataCenter.getInstance().filterPanel.collectedList;
            adapter.filterList = filterList;
            adapter.collectedList = collectionList;
            // Items are rebuilt from the data center's filter and collected lists before the
            // adapter is attached, and the list starts at position 0.
            adapter.rebuildItems();
            bar.setAdapter(bar.adapter);
            bar.scrollToPosition(0);
            FilterDataCenter.getInstance().addAdapter(bar.adapter);
            EventBus.instance.register("ApplyFilterEvent", bar.applyFilterEventListener);
        }

        // A snapshot taken at setup; a later change to newMode is not seen until setUpContent runs
        // again.
        useSharedIndex = FilterDataCenter.getInstance().state.newMode;
        adjustBar.setFilterAdjustListener(adjustCallback);
        adjustController = new ViewFadeHelper(adjustBar);

        manageLayout.listener = manageListener;
        // Held weakly so the manage layout does not keep the page fragment alive.
        manageLayout.mParent = new WeakReference<>(pageFragment);

        // Adds the progress and position listeners plus the controller's own; onDetachedFromWindow
        // removes them.
        registerListeners();
    }

    /**
     * show panel.
     */
    public final void showPanel() {
        if (rootView != null) {
            // Made visible before the animation starts so the show animation is drawn;
            // setupAdjustBar then re-syncs the adjust bar with the selected filter.
            bottomContent.setVisibility(View.VISIBLE);
            bottomContent.startAnimation(showAnimation);
            panelShowing = true;
            setupAdjustBar();
            groupBar.updateManagerState();
        }
    }

    /**
     * hide panel.
     */
    public final void hidePanel() {
        // Three conditions gate the hide: init has run, more than 500 ms have passed since
        // lastClickTime, and the panel is showing. Example: lastClickTime 10000 and uptime 10300
        // give 300, so the call is ignored.
        if (rootView != null && SystemClock.uptimeMillis() - lastClickTime > 500L && panelShowing) {
            bottomContent.startAnimation(hideAnimation);
            panelShowing = false;
            // bottomContent is hidden right away; the panel itself becomes GONE in
            // hideAnimationListener when the animation ends.
            bottomContent.setVisibility(View.GONE);
            onPanelHidden();
        }
    }

    public final boolean isExpanded() {
        return panelShowing;
    }

    /**
     * Safe to call before init: the stored ratio is applied later, and errorView is checked for
     * null here.
     */
    public void setCameraRatio(int ratio) {
        cameraRatio = ratio;
        updateBackground();

        if (errorView != null) {
            errorView.setFullScreenRatio(cameraRatio == 0);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes the listeners added by registerListeners; the controller's listeners are removed
        // only when setUpContent created it.
        super.onDetachedFromWindow();

        FilterDataCenter.getInstance().removeProgressListener(longResultCallback);
        FilterDataCenter.getInstance().removeFilterListener(filterPositionListener);

        if (panelController != null) {
            FilterPanelController controller = panelController;
            FilterDataCenter.getInstance().removeProgressListener(controller.collectionListener);
            FilterDataCenter.getInstance().filterPanel.previewListeners.remove(controller.panelListener);
            if (controller.selector != null) {
                FilterDataCenter.getInstance().removePanelListener(controller.selector.panelListener);
            }
        }
    }

    /**
     * 更新背景色
     */
    private void updateBackground() {
        // The adjust bar margin is updated first, even when the views are not yet inflated and the
        // colours are skipped.
        updateAdjustBarMargin();
        if (bottomContainer == null || contentLayout == null) {
            return;
        }

        switch (cameraRatio) {
            case 0:
                // 全屏
                bottomContainer.setBackgroundColor(Color.parseColor("#80000000"));
                contentLayout.setFullScreenRatio(true);
                downArrowImage.setImageResource(R.drawable.panel_ic_packup_w);
                errorView.setFullScreenRatio(true);
                groupBar.setFullScreenRatio(true);
                break;
            case 1:
            case 2:
            case 3:
                // 非全屏
                bottomContainer.setBackgroundColor(Color.WHITE);
                contentLayout.setFullScreenRatio(false);
                downArrowImage.setImageResource(R.drawable.panel_ic_packup_b);
                errorView.setFullScreenRatio(false);
                groupBar.setFullScreenRatio(false);
                break;
        }
    }


    /**
     * 更新滤镜调节bar的margin
     */
    private void updateAdjustBarMargin() {
        // originHeight is the panel's design height in pixels and premarginBottom is 8 dp. hasNav
        // is true when sh exceeds that height by at most twice the base margin.
        int originHeight = (int) FuCore.mContext.getResources().getDimension(R.dimen.height_choose_filter_panel);
        int premarginBottom = DisplayUtils.dpToPx(8.0f);

        boolean hasNav;
        // 通过高度的差值来判断是否有虚拟导航栏
        int sh;
        // The height compared is GlobalConfig.orientation in primaryMode and GlobalConfig.level
        // otherwise.
        if (GlobalConfig.primaryMode) {
            sh = GlobalConfig.orientation;
        } else {
            sh = GlobalConfig.level;
        }
        int diff = sh - originHeight;
        // Example at density 3: premarginBottom is 24 px. With originHeight 600 and sh 630, diff
        // 30 is at most 48, so hasNav is true and marginBottom becomes 24 + 30 = 54. With sh 800,
        // diff 200 leaves the margin at 24.
        hasNav = diff <= premarginBottom * 2;

        int marginBottom = premarginBottom;
        if (adjustBar != null) {
            if (hasNav) {
                // Math.max keeps the extra margin at zero when sh is below originHeight.
                marginBottom += Math.max(sh, originHeight) - originHeight;
                adjustBar.applyUiTheme(false);
            } else {
                adjustBar.applyUiTheme(true);
            }

            // The cast assumes adjustBar sits directly in a RelativeLayout; other layout params
            // would throw ClassCastException.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) adjustBar.getLayoutParams();
            layoutParams.bottomMargin = marginBottom;
            adjustBar.setLayoutParams(layoutParams);
        }
    }


    public final void registerListeners() {
        FilterDataCenter.getInstance().addProgressListener(longResultCallback);
        FilterDataCenter.getInstance().addFilterListener(filterPositionListener);
        // The controller's listeners are registered only once setUpContent has created it.
        refreshPanelController();
    }

    private void refreshPanelController() {
        if (panelController != null) {
            panelController.registerListeners();
        }
    }

    /**
     * 根据当前绑定的滤镜，设置其调节bar。
     */
    public final void setupAdjustBar() {
        // A true result from refreshFilterPanel ends the call before the selected filter is read.
        if (contentLayout.refreshFilterPanel()) {
            return;
        }

        long currentId = FilterDataCenter.getInstance().filterPanel.getSelectedFilterId();
        FilterInfo filterInfo = FilterStorage.InstanceHolder.instance.getFilterById(currentId);
        // When no stored filter matches the selected id, the auto-hide presenter is reset and the
        // bar is not configured.
        if (filterInfo == null) {
            adjustPresenter.reset();
            return;
        }

        adjustBar.setupAdjustBarForFilter(filterInfo);

        // The filter is applied to the data center before the bar posts its current event, then
        // the auto-hide delay is keyed on the filter's resource id.
        FilterDataCenter.getInstance().applyFilterInfo(filterInfo);
        adjustBar.postCurrentEvent();

        adjustPresenter.setDelay(filterInfo.getResourceId());
    }

    /**
     * 当当前滤镜改变时通知对应的滤镜列表和底部导航
     *
     * @param byUser     用户是否点击
     * @param fromIndex  切换前位置
     * @param toIndex    切换后位置
     * @param level      程度
     * @param targetInfo 当前有效滤镜的信息
     */
    @Override
    public final void onFilterChanged(final boolean byUser, final int fromIndex, final int toIndex, final int level, final FilterInfo targetInfo, final boolean fromPhoto) {
        // targetInfo is dereferenced below without a check, so callers must pass a non-null value.
        if (useSharedIndex && !byUser) {
            return;
        }

        if (!initialized) {
            return;
        }

        // Only filters in the "filter" category reconfigure the adjust bar; the list is notified
        // for every change.
        if (adjustBar != null && "filter".equals(targetInfo.getCategory())) {
            adjustBar.setupAdjustBarForFilter(targetInfo);
            adjustPresenter.update(targetInfo.getResourceId(), (int) targetInfo.getResourceId());
        }
        contentLayout.notifyDataSetChanged();

        final long filterCode = targetInfo.getResourceId();
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (contentLayout == null) {
                    return;
                }
                // Jumps straight to the item when fromIndex is 0 and level equals toIndex, or when
                // the index is unchanged and level is 0. Otherwise it scrolls only as far as
                // needed to show it. Example: from 3 to 3 at level 0 jumps; from 2 to 5 at level 1
                // uses ensureItemVisible.
                if (fromIndex == 0 && level == toIndex || fromIndex == toIndex && level == 0) {
                    FilterPanelLayout layout = contentLayout;
                    layout.contentScrolling = true;
                    FilterPanelContentBar bar = layout.contentBar;
                    // With no adapter the jump falls back to position 0.
                    bar.scrollToPosition(bar.adapter != null ? bar.adapter.findPosition(filterCode, fromPhoto) : 0);
                } else {
                    FilterPanelLayout layout = contentLayout;
                    layout.contentScrolling = true;
                    FilterPanelContentBar bar = layout.contentBar;
                    if (bar.adapter != null) {
                        bar.ensureItemVisible(bar.adapter.findPosition(filterCode, fromPhoto));
                    }
                }
            }
        });

        // group stays 0 when the category is empty, the category list is null, or no category
        // matches; the first match's default label wins.
        long group = 0;
        String category = targetInfo.getCategory();
        if (!TextUtils.isEmpty(category)) {
            List<FilterCategory> filterCategories = FilterManager.Holder.instance.getFilterCategoryList();
            if (filterCategories != null) {
                for (FilterCategory info : filterCategories) {
                    if (info != null && category.equals(info.getCategory())) {
                        group = info.getDefaultLabel();
                        break;
                    }
                }
            }
        }

        // 是否需要首次定位到默认分组
        boolean needSetupFirst = false;
        // 是否已经展示过默认label
        int hasShowDefaultFilterGroup = SettingsStore.CameraPrefs.INSTANCE.getInt("sys_has_show_to_default_filter_group", 0);
        if (hasShowDefaultFilterGroup != 1) {
            String version = SettingsStore.CameraPrefs.INSTANCE.getString(37);
            // Only the first five characters are compared. A string like "4.10.1" is cut to
            // "4.10.", which splits into two parts and skips the check.
            if (!DirUtils.isEmptyString(version) && version.length() >= 5) {
                version = version.substring(0, 5);
                String[] coreAndInnerNum = version.split("\\.");
                if (coreAndInnerNum.length == 3) {
                    // 当前版本低于 4.5.0 时才定位到默认分组
                    int currInnerVersion = 0x10000000
                            | (Integer.parseInt(coreAndInnerNum[0]) << 20)
                            | (Integer.parseInt(coreAndInnerNum[1]) << 12)
                            | (Integer.parseInt(coreAndInnerNum[2]));
                    coreAndInnerNum = "4.5.0".split("\\.");
                    int targetInnerVersion = 0x10000000
                            | (Integer.parseInt(coreAndInnerNum[0]) << 20)
                            | (Integer.parseInt(coreAndInnerNum[1]) << 12)
                            | (Integer.parseInt(coreAndInnerNum[2]));
                    if (currInnerVersion < targetInnerVersion) {
                        needSetupFirst = true;
                    }
                }
            }
        }

        // 设置默认分组+默认展示默认分组
        if (needSetupFirst && group > 0) {
            SettingsStore.CameraPrefs.INSTANCE.setInt("sys_has_show_to_default_filter_group", 1);
            groupBar.setSelectedGroup(group);
        } else {
            long labelId;
            if (fromPhoto) {
                labelId = FilterPanelConstants.noGroupId;
            } else {
                labelId = targetInfo.getLabelId();
            }
            groupBar.setSelectedGroup(labelId);
        }

        Logger.d(TAG, "onFilterSwitch chooseGroupItem");
    }

    /**
     * 滤镜调节bar开关变化的回调。
     */
    @Override
    public final void onSwitchEnabled(boolean checked) {
        // Reports only when the switch is turned on, collapsing the presenter state to 0 or 1 in
        // the "status" field.
        if (checked) {
            int status = adjustPresenter.state;
            if (status != 0) {
                status = 1;
            }
            JSONObject data = new JSONObject();
            try {
                data.put("status", status);
            } catch (JSONException e) {
            }
            StatsReporter.reportEventJson("adjust_filter_rate_slider", data);
        }
    }

    /**
     * Start margin that centres one item: with a screen width of 1080, an item size of 200 and a
     * side margin of 20, it gives 880 / 2 - 20 = 420.
     */
    private int getItemMarginStart() {
        int screenWidth = ScreenInfo.getDisplayMetrics().widthPixels;
        return (screenWidth - FilterUiDataManager.unAverageFilterItemSize) / 2 - BeautyAdapter.SIDE_MARGIN;
    }


    /***
     * 刷新滤镜数据
     */
    @Override
    public final void onReload() {
        FilterDataCenter.getInstance().loadData();
    }


    private void initFilterCategory() {
        updateCategoryVisibility(FilterDataCenter.getInstance().state.loadStatus);
    }


    /**
     * The status is consulted only while no categories are loaded: 1 shows the loading indicator
     * through showErrorNetwork and 3 shows the error tip. Any other status, or any loaded
     * category, shows the list.
     */
    final void updateCategoryVisibility(int status) {
        FilterCategory[] categories = FilterDataCenter.getInstance().state.categories;
        if (categories == null || categories.length <= 0) {
            switch (status) {
                case 1:
                    showErrorNetwork();
                    break;
                case 2:
                    showFilterList();
                    break;
                case 3:
                    showErrorLoading();
                    break;
                default:
                    showFilterList();
                    break;
            }
        } else {
            showFilterList();
        }
    }

    /**
     * The error view and the group bar always take opposite visibility across these three methods.
     */
    private void showFilterList() {
        errorView.setVisibility(GONE);
        errorView.hideStatus();

        groupBar.setVisibility(VISIBLE);
    }

    private void showErrorLoading() {
        errorView.setVisibility(View.VISIBLE);
        errorView.showErrorTip();

        groupBar.setVisibility(GONE);
    }

    private void showErrorNetwork() {
        errorView.setVisibility(View.VISIBLE);
        errorView.showLoading();

        groupBar.setVisibility(GONE);
    }


    /**
     * 管理页面是否在显示
     *
     * @return true/false
     */
    public final boolean isManageShowing() {
        return manageLayout != null && manageLayout.isPanelShown;
    }

    /**
     * 滤镜管理界面可见时将其隐藏。
     *
     * @param animation boolean 是否播放动画
     * @return 管理界面原本是否可见
     */
    public final boolean onBackPressedInManage(boolean animation) {
        // The non-animated branch restores the list and the shutter button itself, as
        // manageListener.onPanelHide does. The return value tells the caller whether the back
        // press was consumed.
        if (manageLayout != null && manageLayout.isPanelShown) {
            if (animation) {
                manageLayout.hidePanel();
            } else {
                manageLayout.hide();
                contentLayout.setVisibility(VISIBLE);
                EventBus.instance.dispatch(new ShutterBtnVisibleEvent(true));
            }
            return true;
        }
        return false;
    }

    /**
     * 隐藏滤镜列表
     */
    AnimationListenerAdapter hideAnimationListener = new AnimationListenerAdapter() {
        @Override
        public void onAnimationStart(Animation animation) {
            super.onAnimationStart(animation);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Hides the whole panel and reports it closed only once the animation finishes.
            FilterPanel.this.setVisibility(GONE);
            FilterPanelStatusEvent event = new FilterPanelStatusEvent();
            event.isShow = false;
            EventBus.instance.dispatch(event);
            super.onAnimationEnd(animation);
        }
    };

    /**
     * 显示滤镜列表。
     */
    AnimationListenerAdapter showAnimationListener = new AnimationListenerAdapter() {
        @Override
        public void onAnimationStart(Animation animation) {
            // Reports the panel open as soon as the show animation starts, pairing with the closed
            // event sent at the end of hiding.
            bottomContent.setVisibility(View.VISIBLE);
            FilterPanelStatusEvent event = new FilterPanelStatusEvent();
            event.isShow = true;
            EventBus.instance.dispatch(event);
            super.onAnimationStart(animation);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            super.onAnimationEnd(animation);
        }
    };

    /**
     * Panel被隐藏的回调。
     */
    public final void onPanelHidden() {
        // adjustPresenter is null until init has run, hence the check.
        if (adjustPresenter != null) {
            adjustPresenter.dispatchHide();
        }
    }

    AutoHideController.AutoHideListener autoHideListener = new AutoHideController.AutoHideListener() {
        @Override
        public void onShown() {
            if (adjustController != null) adjustController.fadeIn(null);
        }

        @Override
        public void onHidden() {
            if (adjustController != null) adjustController.fadeOut(null);
        }
    };


    /**
     * 当前分组信息
     *
     * @return FilterLabelInfo
     */
    public FilterLabelInfo getCurrentGroupInfo() {
        if (groupBar != null) {
            return groupBar.getCurSelectGroupInfo();
        }
        return null;
    }


    /**
     * 滤镜调节百分比
     */
    public final Integer getAdjustPercent(boolean selected) {
        if (adjustBar != null) {
            return adjustBar.getMakeupLevel(true);
        }
        return null;
    }

    // 监听FilterPanelLayout
    private FilterPanelLayout.LayoutListener layoutListener = new FilterPanelLayout.LayoutListener() {
        @Override
        public void onContentScrolled() {
            if (groupBar != null) {
                // Keeps the group bar on the group of the first item fully visible after the list
                // stops scrolling.
                long groupId = contentLayout.getFirstCompletelyVisibleItemGroupId();
                groupBar.setSelectedGroup(groupId);
                Logger.d(TAG, "onScrolledIdle chooseGroupItem , group = " + groupId);
            }
        }
    };

    // 监听滤镜管理页面
    private FilterPanelManageLayout.Listener manageListener = new FilterPanelManageLayout.Listener() {
        @Override
        public void onPanelShown() {
            if (contentLayout != null) {
                // INVISIBLE keeps the list's space in the layout while the manage layout is over
                // it.
                contentLayout.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onPanelHide() {
            if (contentLayout != null) {
                contentLayout.setVisibility(View.VISIBLE);
            }
            // Shows the shutter button again after onManagerClick hid it.
            EventBus.instance.dispatch(new ShutterBtnVisibleEvent(true));
        }

        @Override
        public void onCollectionChanged() {
            if (contentLayout != null) {
                contentLayout.notifyDataSetChanged();
            }
        }
    };

    // 滤镜分组栏
    private FilterGroupBar.GroupBarListener groupBarListener = new FilterGroupBar.GroupBarListener() {
        @Override
        public void onGroupSelected(long groupId) {
            if (contentLayout != null) {
                FilterPanelLayout layout = contentLayout;
                FilterPanelAdapter adapter = (FilterPanelAdapter) layout.contentBar.getAdapter();
                if (adapter != null) {
                    long firstItemId;
                    // labelIdMap maps a group to its first item id. A missing entry or an id of 0
                    // means no scroll happens.
                    if (adapter.labelIdMap.get(groupId) != null) {
                        firstItemId = adapter.labelIdMap.get(groupId).longValue();
                    } else {
                        firstItemId = 0L;
                    }
                    if (firstItemId > 0L) {
                        // The second argument is true only for the no-group id. The offset of 0
                        // places the group's first item at the list's start edge.
                        int position = adapter.findPosition(firstItemId, groupId == FilterPanelConstants.noGroupId);
                        layout.userScrolling = true;
                        layout.contentBar.scrollToPositionWithOffset(position, 0);
                    }
                }
            }
            Logger.d(TAG, "onGroupSelected scrollToGroupFirstItem");
        }

        @Override
        public void onManagerClick() {
            if (manageLayout != null) {
                // The shutter button is hidden for as long as the manage page is up. The page
                // animates in only if its view exists and it is not already shown, then scrolls to
                // the selected filter. The status event is sent either way.
                EventBus.instance.dispatch(new ShutterBtnVisibleEvent(false));
                FilterPanelManageLayout layout = manageLayout;
                if (layout.rootView != null && !layout.isPanelShown) {
                    layout.clearAnimation();
                    layout.startAnimation(layout.showAnimation);
                    layout.isPanelShown = true;
                    layout.adapter.notifyDataSetChanged();
                    int position = layout.adapter.findItemPosition(
                            FilterDataCenter.getInstance().filterPanel.getSelectedFilterId(),
                            FilterDataCenter.getInstance().filterPanel.isUsingCollectedFilter());
                    layout.mRecyclerView.scrollToPosition(position);
                }
                FilterPanelStatusEvent event = new FilterPanelStatusEvent();
                event.isShow = true;
                EventBus.instance.dispatch(event);
            }
            Logger.i(TAG, "onManageItemClick show manage layout");
        }
    };

    FilterAdjustPercentBar.AdjustCallback adjustCallback = new FilterAdjustPercentBar.AdjustCallback() {
        @Override
        public void onLevelApplied() {
            // Keeps the adjust bar from auto-hiding after a level has been applied.
            adjustPresenter.hold();
        }

        @Override
        public FilterLabelInfo getLabelInfo() {
            return getCurrentGroupInfo();
        }

    };

    /**
     * Compared in hidePanel with SystemClock.uptimeMillis(), so any value stored here must use
     * that same time base.
     */
    long lastClickTime = 0;
    private boolean hasMakeupFilter;

    /**
     * 设置有无美妆激活
     */
    public final void setHadMakeupFilter(boolean hasMakeupFilter) {
        // The value is kept even before init, when groupBar is still null and is not updated.
        this.hasMakeupFilter = hasMakeupFilter;
        if (groupBar != null) {
            groupBar.setHadMakeupFilter(hasMakeupFilter);
        }
    }
}
