/*
 * Builds a panel from a category type bar, a complexion bar, a reset-makeup button, a strength
 * slider and a load-error view, all driven by FilterDataCenter's shared state. The constructor
 * inflates and wires the views and registers listeners on FilterDataCenter and EventBus;
 * onDetachedFromWindow removes them. setUpBars must run before anything that touches levelBar,
 * levelAdjuster or filterAdjustController, and setFilterStruct reaches those through
 * setCurrentType. setFilterStruct fills both bars. selectCategory and setCurrentType then switch
 * which bar is visible and recompute the reset button and the slider.
 */
package com.sollanor.fuport.filter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollanor.fuport.common.bitmap.GlobalConfig;
import com.sollanor.fuport.common.bitmap.ScreenInfo;
import com.sollanor.fuport.common.effectstg.FilterInfo;
import com.sollanor.fuport.common.effectstg.EffectUtils;
import com.sollanor.fuport.common.filter.FilterStrengthManager;
import com.sollanor.fuport.common.utlis.AccessibilityHelper;
import com.sollanor.fuport.datareport.manager.StatsReporter;
import com.sollanor.fuport.filter.beauty.BeautyAdapter;
import com.sollanor.fuport.filter.beauty.ChooseBeautyBar;
import com.sollanor.fuport.filter.data.FilterCategory;
import com.sollanor.fuport.filter.data.FilterStruct;
import com.sollanor.fuport.filter.data.data.FilterDataCenter;
import com.sollanor.fuport.filter.data.data.command.DataTask;
import com.sollanor.fuport.filter.data.data.command.SelectDefaultEffectsCommand;
import com.sollanor.fuport.filter.db.FilterStorage;
import com.sollanor.fuport.filter.event.FilterPanelStatusEvent;
import com.sollanor.fuport.filter.filterpanel.FilterDataListener;
import com.sollanor.fuport.filter.report.FilterReport;
import com.sollanor.fuport.filter.view.ChooseTypeBar;
import com.sollanor.fuport.filter.view.ChooseTypeBarRunnable;
import com.sollanor.fuport.filter.view.ConfirmResetDialog;
import com.sollanor.fuport.filter.view.FilterCategoryAdapter;
import com.sollanor.fuport.filter.view.FilterLoadErrorView;
import com.sollanor.fuport.filter.view.MainThreadNotifier;
import com.sollanor.fuport.filter.view.ReloadableLayout;
import com.sollanor.fuport.libfilter.R;
import com.sollanor.fuport.uimodule.activity.AutoHideController;
import com.sollanor.fuport.uimodule.view.AdjustPercentBar;
import com.sollanor.fuport.uimodule.view.ConfirmDialog;
import com.lemon.faceu.sdk.utils.Logger;
import com.lm.components.thread.event.Event;
import com.lm.components.thread.event.EventListener;
import com.lm.components.thread.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChooseBeautifyLayout extends RelativeLayout implements ReloadableLayout.ReloadListener {

    private RelativeLayout filterLayout;
    ChooseTypeBar typeBar;
    public ChooseBeautyBar beautyBar;
    public AdjustPercentBar levelBar;
    public ViewFadeHelper levelAdjuster = null;
    public AutoHideController filterAdjustController = null;
    public MainThreadNotifier subFilterController = null;
    public FilterInfo currentFilterInfo = null;
    ConfirmResetDialog confirmDialog;
    private LinearLayout clearBeautyLayout;
    FilterLoadErrorView loadErrorView;
    /**
     * Starts as "filter". Only the value "complexion" makes the beauty bar and the reset button
     * visible.
     */
    String currentType = "filter";
    public boolean isBeautyEnabled;
    Handler mUiHandler;
    Context mContext;
    private TextView resetMakeupText;
    private ImageView resetMakeupIcon;
    private View typeLine;
    /**
     * When true, updateClearMakeUp hides the reset button even on the complexion type.
     */
    private boolean isSubFilterShow;
    /**
     * Disables the reset button, and is passed to beautyBar.setBeautyEnabled when it changes or
     * when a complexion category is selected.
     */
    private boolean isMakeupLocked;
    /**
     * Handles the reset button. It reports the click and cancels any open dialog, so at most one
     * dialog is held. Confirming dispatches SelectDefaultEffectsCommand, redraws the beauty bar,
     * closes the dialog and recomputes the button state.
     */
    private OnClickListener clearClickListener = new OnClickListener() {
        @Override
        public final void onClick(View view) {
            StatsReporter.reportEvent("click_special_effect_beauty_restore", (Map) null);
            final ChooseBeautifyLayout layout = ChooseBeautifyLayout.this;
            if (layout.confirmDialog != null) {
                layout.confirmDialog.cancel();
            }

            layout.confirmDialog = new ConfirmResetDialog(layout.getRootView().getContext());
            layout.confirmDialog.negativeListener = new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    FilterReport.reportBeautyRestorePopup(false);
                    layout.confirmDialog.cancel();
                }
            };
            layout.confirmDialog.positiveListener = new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    FilterReport.reportBeautyRestorePopup(true);
                    FilterDataCenter.getInstance().dispatcher.dispatch((DataTask) (new SelectDefaultEffectsCommand()));
                    layout.beautyBar.notifyDataSetChanged();
                    layout.confirmDialog.cancel();
                    layout.updateClearMakeUp();
                }
            };
            // Content and confirm texts are set after show(), and the title view is hidden when
            // present.
            layout.confirmDialog.setCanceledOnTouchOutside(false);
            layout.confirmDialog.show();
            layout.confirmDialog.setContentText(layout.mContext.getString(R.string.str_clear_makeup));
            layout.confirmDialog.setConfirmText(layout.mContext.getString(R.string.str_clear));
            ConfirmDialog dialog = layout.confirmDialog;
            if (dialog.titleView != null) {
                dialog.titleView.setVisibility(View.GONE);
            }

        }
    };
    /**
     * A no-op completion callback passed to fadeIn.
     */
    Runnable emptyTask = new Runnable() {
        @Override
        public final void run() {
        }
    };
    public Runnable idleTask;
    /**
     * Maps the AutoHideController's shown and hidden callbacks to fading the level bar in and out.
     * fadeOut gets no completion callback.
     */
    AutoHideController.AutoHideListener adjustListener = new AutoHideController.AutoHideListener() {
        @Override
        public final void onShown() {
             ChooseBeautifyLayout.this.levelAdjuster.fadeIn(emptyTask);
        }

        @Override
        public final void onHidden() {
            ChooseBeautifyLayout.this.levelAdjuster.fadeOut((Runnable)null);
        }
    };
    MainThreadNotifier.Listener subFilterListener = new MainThreadNotifier.Listener() {
        @Override
        public final void onNotify() {
            ChooseBeautifyLayout.this.levelAdjuster.fadeIn(ChooseBeautifyLayout.this.emptyTask);
        }
    };
    /**
     * While the slider moves, the level is applied live and the auto-hide is held so the bar stays
     * up. Only a committed level is saved.
     */
    AdjustPercentBar.LevelChangeListener levelChangeListener = new AdjustPercentBar.LevelChangeListener() {
        @Override
        public void onLevelCommitted(int level) {
            FilterStrengthManager.getInstance().saveStrength(level);
        }

        @Override
        public void onLevelChanged(int level) {
            FilterStrengthManager.getInstance().changeLevel(level);
            ChooseBeautifyLayout.this.filterAdjustController.hold();
        }

        @Override
        public void onTouchHandled() {
        }
    };
    /**
     * Records the selected position in the auto-hide controller. The null check is needed because
     * this listener is registered in the constructor, before setUpBars creates the controller.
     */
    private FilterDataListener filterDataListener = new FilterDataListener() {
        @Override
        public void onDataChanged() {
            if (ChooseBeautifyLayout.this.filterAdjustController != null) {
                ChooseBeautifyLayout.this.filterAdjustController.mLastPosition = FilterDataCenter.getInstance().filterPanel.getSelectedPosition(ChooseBeautifyLayout.this.isBeautyEnabled);
            }
        }

        @Override
        public void onFilterUpdated(FilterInfo info, long categoryId, boolean fromPanel) {
        }
    };
    private FilterCategoryAdapter.SelectionListener barListener = new FilterCategoryAdapter.SelectionListener() {
        @Override
        public void onCategorySelected(String category, boolean userAction) {
        }
    };
    /**
     * Cancels the reset dialog when a panel-status event reports the panel is not shown. The cast
     * expects only FilterPanelStatusEvent under this id.
     */
    private EventListener filterPanelStatusListener = new EventListener() {
        @Override
        public void onEvent(Event event) {
          if (!((FilterPanelStatusEvent) event).isShow && ChooseBeautifyLayout.this.confirmDialog != null) {
              ChooseBeautifyLayout.this.confirmDialog.cancel();
          }
        }
    };

    public ChooseBeautifyLayout(Context context) {
        this(context, null);
    }

    public ChooseBeautifyLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The handler is bound to the main looper. Both listener registrations made here are undone in
     * onDetachedFromWindow.
     */
    public ChooseBeautifyLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        idleTask = ( new Runnable() {
            @Override
            public final void run() {
            }
        });
        mContext = context;
        mUiHandler = new Handler(Looper.getMainLooper());
        LayoutInflater.from(mContext).inflate(R.layout.layout_choose_filter, this);

        this.filterLayout = (RelativeLayout) this.findViewById(R.id.rl_choose_filter_layout);

        this.loadErrorView = findViewById(R.id.filter_load_error_tip_view);
        this.loadErrorView.setReloadListener(this);

        typeBar = (ChooseTypeBar)findViewById(R.id.recyclerview_choose_type_bar);
        beautyBar = (ChooseBeautyBar) findViewById(R.id.recyclerview_choose_filter);
        clearBeautyLayout = (LinearLayout) findViewById(R.id.ll_clear_beauty);
        resetMakeupText = (TextView) findViewById(R.id.tv_reset_makeup);
        resetMakeupIcon = (ImageView) findViewById(R.id.iv_reset_makeup);
        clearBeautyLayout.setOnClickListener(clearClickListener);
        FilterDataCenter.getInstance().addPanelListener(filterDataListener);
        AccessibilityHelper.setContentDescription(clearBeautyLayout, "beauty decorate clear");

        this.typeLine = this.findViewById(R.id.type_line);
        EventBus.INSTANCE.addListener("FilterPanelStatusEvent", this.filterPanelStatusListener);
    }

    /**
     * The type bar's adapter gets the caller's listener plus this layout's own barListener. The
     * slider, its fade helper and both controllers are created here, so later calls depend on this
     * having run. The reset button is hidden when beauty mode is off.
     */
    public final void setUpBars(FilterCategoryAdapter.SelectionListener barListener, BeautyAdapter.FilterSelectListener filterSelectListener, AdjustPercentBar levelBar, boolean isBeautyMode) {
        typeBar.setUpAdapter(barListener);
        if (typeBar.adapter != null) {
            typeBar.adapter.listeners.add(this.barListener);
        }
        beautyBar.setUpAdapter(filterSelectListener);
        this.levelBar = levelBar;
        levelBar.setValueRange(100, 0, 100, true);
        levelBar.setOnLevelChangeListener(this.levelChangeListener);
        levelAdjuster = new ViewFadeHelper(levelBar);
        filterAdjustController = new AutoHideController(adjustListener);
        subFilterController = new MainThreadNotifier(subFilterListener);
        this.isBeautyEnabled = isBeautyMode;
        if (!this.isBeautyEnabled) {
            this.clearBeautyLayout.setVisibility(View.GONE);
        }

        this.refreshLoadStatus();
        this.updateBackground();
        AccessibilityHelper.setContentDescription(this.levelBar, "filter adjust bar");
    }

    public void setIsSubFilterShow(boolean isSubFilterShow) {
        this.isSubFilterShow = isSubFilterShow;
    }

    public final void refresh() {
        beautyBar.notifyDataSetChanged();
        updateClearMakeUp();
        updateBackground();
    }

    public void setFullScreenRatio(boolean isFullScreen) {
        // The type line colors are ARGB ints as setBackgroundColor expects.
        this.resetMakeupText.setTextColor(isFullScreen ? Color.WHITE : Color.BLACK);
        this.resetMakeupIcon.setBackgroundResource(isFullScreen ? R.drawable.panel_ic_reset_w : R.drawable.panel_ic_reset_b);
        this.loadErrorView.setFullScreenRatio(isFullScreen);
        this.typeBar.setFullScreenRatio(isFullScreen);
        this.beautyBar.setFullScreenRatio(isFullScreen);
        this.typeLine.setBackgroundColor(isFullScreen ? 872415231 : 439366451);
    }

    /**
     * Fills the type bar from the structure's categories, then binds the complexion category to
     * the beauty bar and switches to currentCategory.
     */
    public final void setFilterStruct(FilterStruct struct, String someKey, String currentCategory, boolean isBeautyMode) {
        if (this.typeBar.adapter != null) {
            FilterCategoryAdapter adapter = this.typeBar.adapter;
            // spanCount 2 caps both the number of shown items and the divisor for item width.
            adapter.spanCount = 2;
            int size = struct.getFilterCategoryList().size();
            List list = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                String categoryName = struct.getFilterCategoryList().get(i).getCategory();
                // The filter and body_reshape categories are left out of the type bar
                if (!"filter".equals(categoryName) && !"body_reshape".equals(categoryName)) {
                    list.add(struct.getFilterCategoryList().get(i));
                }
            }
            // With no category other than filter and body_reshape the bar shows no item, and the
            // width is divided by 1. Example: a width of 1080 px with three remaining categories
            // gives min(3, 2) = 2, so each item is 540 px wide.
            int min = Math.max(1, Math.min(list.size(), adapter.spanCount));
            adapter.itemWidth = ScreenInfo.getDisplayMetrics().widthPixels / min;
            // Items fill the bar's height.
            adapter.itemLayoutParams = new RelativeLayout.LayoutParams(adapter.itemWidth, ViewGroup.LayoutParams.MATCH_PARENT);
            adapter.urlPrefix = struct.getUrlPrefix();
            FilterCategory[] categories = new FilterCategory[list.size()];
            for (int i = 0; i < categories.length; i++) {
                categories[i] = (FilterCategory) list.get(i);
            }
            Logger.i("FilterBarAdapter", "set filter bar content by filter groups " + categories.length);
            adapter.categories = categories;
            // The item count is clamped to spanCount. Example: three categories give mItemCount 3,
            // which is cut to 2.
            adapter.mItemCount = adapter.categories.length;
            if (adapter.mItemCount > adapter.spanCount) {
                adapter.mItemCount = adapter.spanCount;
            }
            adapter.notifyDataSetChanged();
            this.typeBar.adapter.setSelectedGroup(currentCategory);
        }
        FilterCategory category = FilterDataCenter.getInstance().findCategory("complexion");
        // An empty complexion category drops the third category and reloads the structure
        if (category != null && FilterDataCenter.getInstance().state.getFilterStruct() != null
                && FilterDataCenter.getInstance().state.getFilterStruct().getFilterCategoryList() != null
                && FilterDataCenter.getInstance().state.getFilterStruct().getFilterCategoryList().size() > 2
                && (category.getFilterInfoList() == null || category.getFilterInfoList().isEmpty())) {
            // This removes index 2 whatever category sits there, then reloads. The category is
            // looked up again afterwards, so the later null check sees the reloaded structure.
            FilterDataCenter.getInstance().state.getFilterStruct().getFilterCategoryList().remove(2);
            FilterDataCenter.getInstance().state.reloadFilterStruct();
            category = FilterDataCenter.getInstance().findCategory("complexion");
            Logger.i("lol","force import");
        }

        if (category != null) {
            if (beautyBar.adapter != null) {
                beautyBar.adapter.setFilterCategory(someKey, category);
            }
        }

        // For "filter" this reaches applyFilterAdjust, which calls filterAdjustController, so
        // setUpBars must already have run.
        setCurrentType(currentCategory);
        loadErrorView.hideStatus();
    }

    private void setCurrentType(String category) {
        this.currentType = category;
        this.beautyBar.setVisibility("complexion".equals(category) ? View.VISIBLE : View.GONE);
        this.updateClearMakeUp();
        this.applyFilterAdjust();
    }

    /**
     * The button is shown only on the complexion type with no sub-filter showing. Both branches
     * enable it exactly when some makeup item is set and makeup isn't locked. Example: lipstick
     * set and unlocked gives enabled, with alpha 1.0.
     */
    final void updateClearMakeUp() {
        this.clearBeautyLayout.setVisibility(!"complexion".equals(this.currentType) || this.isSubFilterShow ? View.GONE : View.VISIBLE);
        boolean enabled;
        if (FilterDataCenter.getInstance().state.isMainSet) {
            enabled = (isAllMakeupCleared() || this.isMakeupLocked ? 0 : 1) != 0;
            this.setClearMakeUpEnable(enabled);
        } else {
            enabled = (!isAllMakeupCleared() && !this.isMakeupLocked ? 1 : 0) != 0;
            this.setClearMakeUpEnable(enabled);
        }

    }

    /**
     * A disabled button stays visible but is drawn at 0.3 alpha.
     */
    public void setClearMakeUpEnable(boolean isEnable) {
        this.clearBeautyLayout.setEnabled(isEnable);
        if (isEnable) {
            this.clearBeautyLayout.setAlpha(1.0F);
        } else {
            this.clearBeautyLayout.setAlpha(0.3F);
        }

    }

    /**
     * Applies the load status currently stored in FilterDataCenter's shared state.
     */
    public final void refreshLoadStatus() {
        this.updateLoadStatus(FilterDataCenter.getInstance().state.loadStatus);
    }

    /**
     * Asks the auto-hide controller to hide. It does nothing before setUpBars has created the
     * controller.
     */
    public final void holdFilterAdjust() {
        if (this.filterAdjustController != null) {
            this.filterAdjustController.dispatchHide();
        }

    }

    public void setFilterBarClickAble(boolean isAble) {
        if (this.typeBar != null) {
            this.typeBar.setClickAble(isAble);
        }

    }

    /**
     * INVISIBLE keeps the bars' layout space, unlike the GONE that setCurrentType uses for the
     * beauty bar.
     */
    public void setContentVisibility(boolean isShow) {
        this.typeBar.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
        this.beautyBar.setVisibility(isShow && "complexion".equals(this.currentType) ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * A complexion category passes the lock state to the beauty bar; any other category refreshes
     * the bars. Both then update the type bar's selection and the current type.
     */
    public final void selectCategory(FilterCategory category) {
        String categoryName = category.getCategory();
        if (category.isComplexionType()) {
            beautyBar.setBeautyEnabled(this.isMakeupLocked);
        } else {
            refresh();
        }

        typeBar.setSelectedGroup(categoryName);
        setCurrentType(categoryName);
    }

    /**
     * Disables the type bar's clicks and posts a ChooseTypeBarRunnable on the type bar's handler
     * after 1000 ms.
     */
    public final void lockTypeBar() {
        if (this.typeBar.adapter != null) {
            this.typeBar.adapter.setClickAble(false);
        }
        this.typeBar.mUiHandler.postDelayed(new ChooseTypeBarRunnable(this.typeBar), 1000L);
    }

    /**
     * The layout's horizontal scroll offset is the beauty bar's.
     */
    @Override
    public int computeHorizontalScrollOffset() {
        return this.beautyBar.computeHorizontalScrollOffset();
    }

    /**
     * The "first" preference defaults to true and is written back as false. Once stored, later
     * calls skip the setup. On first use the strength key becomes "filter" and the slider is set
     * to 100.
     */
    public final void initFirstUseAdjust() {
        FilterStrengthManager manager = FilterStrengthManager.getInstance();
        boolean isFirst = manager.mSharedPreferences.getBoolean("first", true);
        if (isFirst) {
            SharedPreferences.Editor editor = manager.mSharedPreferences.edit();
            editor.putBoolean("first", false);
            editor.apply();

        }
        if (isFirst) {
            manager.defaultKey = "filter";
            this.levelBar.setPercent(100);
        }

    }

    /**
     * Acts only on the "filter" type. An id with no stored filter resets the controller and stops.
     * Otherwise the bar is configured, the controller gets the id, and the filter is loaded from
     * the database.
     */
    private void applyFilterAdjust() {
        if ("filter".equals(this.currentType)) {
            long filterId = FilterDataCenter.getInstance().filterPanel.getSelectedFilterId();
            FilterInfo filterInfo = FilterStorage.InstanceHolder.instance.getFilterById(filterId);
            if (filterInfo == null) {
                this.filterAdjustController.reset();
                return;
            }

            this.setupAdjustBarForFilter(filterInfo);
            this.filterAdjustController.setDelay(filterId);
            FilterDataCenter.getInstance().loadFilterFromDb(filterId);
        }
    }

    /**
     * The filter's category picks the default strength for the slider's range. The shown percent
     * is the value saved under the filter's resource id and detail type.
     */
    public void setupAdjustBarForFilter(FilterInfo filter) {
        FilterStrengthManager manager = FilterStrengthManager.getInstance();
        manager.defaultKey = filter.getCategory();
        int defaultStrength = FilterStrengthManager.getDefaultStrengthByName(manager.defaultKey);
        this.levelBar.setValueRange(100, 0, defaultStrength, true);
        int percent = manager.get(String.valueOf(filter.getResourceId()), filter.getDetailType());
        this.levelBar.setPercent(percent);
    }

    /**
     * Does nothing before setUpBars sets levelBar. Otherwise it hides the bar and asks the
     * controller to hide.
     */
    public final void hideAdjustBar() {
        if (this.levelBar != null) {
            this.levelBar.setVisibility(View.INVISIBLE);
            this.holdFilterAdjust();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        FilterDataCenter.getInstance().removePanelListener(this.filterDataListener);
        EventBus.INSTANCE.removeListener("FilterPanelStatusEvent", this.filterPanelStatusListener);
    }

    @Override
    public final void onReload() {
        FilterDataCenter.getInstance().loadData();
    }

    /**
     * Any loaded categories hide the error view whatever the status. With none loaded, 1 shows
     * loading, 3 shows the error tip, and 2 or any other value hides it.
     */
    public final void updateLoadStatus(int status) {
        FilterCategory[] categories = FilterDataCenter.getInstance().state.categories;
        if (categories != null && categories.length > 0) {
            this.hideLoadError();
        } else {
            switch(status) {
                case 1:
                    this.showLoading();
                    break;
                case 2:
                default:
                    this.hideLoadError();
                    break;
                case 3:
                    this.showLoadError();
            }

        }
    }

    private void hideLoadError() {
        this.loadErrorView.setVisibility(View.GONE);
        this.loadErrorView.hideStatus();
    }

    private void showLoadError() {
        this.loadErrorView.setVisibility(View.VISIBLE);
        this.loadErrorView.showErrorTip();
    }

    private void showLoading() {
        this.loadErrorView.setVisibility(View.VISIBLE);
        this.loadErrorView.showLoading();
    }

    /**
     * Applies the visibility only while the complexion type is current.
     */
    public void setClearTextView(int visibility) {
        if (clearBeautyLayout != null && "complexion".equals(this.currentType)) {
            this.clearBeautyLayout.setVisibility(visibility);
        }
    }

    /**
     * The shadow background is used only when GlobalConfig is enabled and in primary mode;
     * resource 0 clears the background.
     */
    private void updateBackground() {
        if (this.filterLayout != null) {
            boolean showShadow = GlobalConfig.isEnabled() && GlobalConfig.primaryMode;
            this.filterLayout.setBackgroundResource(showShadow ? R.drawable.beauty_panel_shadow : 0);
        }
    }

    /**
     * Acts only when the lock value changes. It then updates the beauty bar and recomputes the
     * reset button.
     */
    public final void setMakeupLocked(boolean lock) {
        if (this.isMakeupLocked != lock) {
            this.isMakeupLocked = lock;
            if (beautyBar != null) {
                this.beautyBar.setBeautyEnabled(lock);
            }
            updateClearMakeUp();
        }
    }

    /**
     * Checks eight makeup keys and stops at the first one that is set.
     */
    private static boolean isAllMakeupCleared() {
        return isMakeupItemCleared("blusher")
                && isMakeupItemCleared("lipstick")
                && isMakeupItemCleared("eyebrows")
                && isMakeupItemCleared("shadow")
                && isMakeupItemCleared("eye shadow")
                && isMakeupItemCleared("eyeliner")
                && isMakeupItemCleared("contacts")
                && isMakeupItemCleared("hair coloring");
    }

    private static boolean isMakeupItemCleared(String key) {
        HashMap<String, Long> selectedEffects = FilterDataCenter.getInstance().state.resourceIdMap();
        // A missing key counts as cleared; a present id is cleared only when it is a makeup
        // category's none item.
        if (selectedEffects.get(key) != null) {
            return EffectUtils.isMakeupId(selectedEffects.get(key));
        }
        return true;
    }
}
