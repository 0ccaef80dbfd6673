/*
 * Drives a face-shaping and beauty adjustment panel: a list of items, a percent slider with a type
 * label, a press-and-hold compare button and a reset button behind a confirmation dialog. The
 * adapter reports picks through controllerCallback, which calls switchAdjustType. That method
 * stores the current type in FilterDataCenter, sets the slider's range and value, and scrolls the
 * list. Slider moves go through applyLevel, which writes the level into the beauty data, the
 * DecorateState storage or FaceDecorateParams, depending on the type, then notifies
 * FilterDataCenter with a category key and value. All shared state lives in the FilterDataCenter
 * singleton, in the storage picked by the mode captured at construction, and in two event bus
 * listeners that are registered in the constructor and removed in onDetachedFromWindow.
 */
package com.sollanor.fuport.filter.facedecorate;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.sollanor.fuport.common.appstate.FuCore;
import com.sollanor.fuport.common.bitmap.GlobalConfig;
import com.sollanor.fuport.common.effectstg.EffectInfo;
import com.sollanor.fuport.common.effectstg.EffectStgManager;
import com.sollanor.fuport.common.effectstg.FilterInfo;
import com.sollanor.fuport.common.events.ShowTipsEvent;
import com.sollanor.fuport.common.events.UseOldBeautyZipEvent;
import com.sollanor.fuport.common.storage.SettingsStore.CameraPrefs;
import com.sollanor.fuport.common.utlis.AccessibilityHelper;
import com.sollanor.fuport.datareport.manager.StatsReporter;
import com.sollanor.fuport.filter.FaceReshapeInfo;
import com.sollanor.fuport.filter.data.data.FilterDataCenter;
import com.sollanor.fuport.filter.event.FilterPanelStatusEvent;
import com.sollanor.fuport.filter.report.FilterReport;
import com.sollanor.fuport.filter.view.ConfirmResetDialog;
import com.sollanor.fuport.libfilter.R;
import com.sollanor.fuport.uimodule.view.AdjustPercentBar;
import com.lm.components.thread.event.Event;
import com.lm.components.thread.event.EventBus;
import com.lm.components.thread.event.EventListener;
import com.lm.components.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * The flags below gate most behaviour: enabled must be true for setActive and refreshPanel to act,
 * and active together with isLocked decides whether adjustment counts as enabled.
 */
public class FaceDecorateLayout extends RelativeLayout {
    /**
     * While false, setActive and refreshPanel return at once without touching views or data.
     */
    public boolean enabled;

    public FaceDecorateAdapter adapter;

    public AdjustPercentBar adjustBar;
    public TextView adjustTypeName;

    /**
     * collectEffectPaths clears this and refills it on each compare press with the unzip paths of
     * active effects outside the filter and skin categories, plus the reshape effect.
     */
    private ArrayList<String> effectPaths = new ArrayList<>();

    /**
     * These colors are resolved once in the constructor and picked by setUpUiColor.
     */
    public int whiteColor;
    public int blackColor;
    public int blackFiftyColor;
    public int transparentColor;

    public ImageView compareImage;
    /**
     * After a confirmed reset, applyAllLevels resends levels only for the types this list holds.
     */
    public List<Integer> selectedTypes = new ArrayList<>();

    RelativeLayout adjustBarLayout;

    RelativeLayout compareLayout;

    public RecyclerView itemsRecyclerView;

    private TextView resetTextView;
    ImageView resetImageView;
    /**
     * Starts from GlobalConfig.isIdle() and is later overwritten by setFullScreenRatio; it picks
     * the white or black reset icon and text.
     */
    private boolean useWhiteIcons = GlobalConfig.isIdle();

    /**
     * Set in onDetachedFromWindow so that the delayed refresh posted by the reset confirmation
     * skips the adapter.
     */
    boolean isDetached = false;

    // 当前调整效果类型
    int currentType;
    /**
     * This is the last value given to setActive; with isLocked it decides isAdjustEnabled,
     * adapter.hasConflict and whether reset can be pressed.
     */
    boolean active;
    boolean isLocked;

    /**
     * Set through controllerCallback.updateBeautyState; while false and the beauty type is 10001,
     * refreshPanel hides the slider and label.
     */
    boolean isDefaultFilter;

    // 重置等调整效果功能
    LinearLayout bottomToolLayout;
    CenterLayoutManager layoutManager;
    ConfirmResetDialog confirmDialog;
    public Context mContext;

    /**
     * Copied from GlobalConfig.primaryMode once; it selects PERSISTENT or MEMORY storage, hides
     * the reset tool when false and filters UseOldBeautyZipEvent by keepBackup.
     */
    boolean isPersistentMode;

    public FaceDecorateLayout(Context context) {
        this(context, null);
    }

    public FaceDecorateLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Field initialisers run right after super(), so the listener fields used below are already
     * assigned when the body wires them to the views.
     */
    public FaceDecorateLayout(Context mContext, AttributeSet attrs, int defStyleAttr) {
        super(mContext, attrs, defStyleAttr);
        this.mContext = mContext;
        LayoutInflater.from(mContext)
                .inflate(R.layout.layout_face_decorate, this);
        // The styled attributes are obtained and recycled without any value being read.
        TypedArray typedArray = mContext.obtainStyledAttributes(attrs, R.styleable.FaceDecorateLayout, defStyleAttr, 0);

        typedArray.recycle();

        itemsRecyclerView = findViewById(R.id.rv_face_decorate_items_list);
        layoutManager = new CenterLayoutManager(mContext);
        itemsRecyclerView.setLayoutManager(layoutManager);

        adjustBar = findViewById(R.id.view_adjust_percent_bar);
        //调节类型的 LevelChangeListener
        adjustBar.setOnLevelChangeListener(levelChangeListener);

        adjustTypeName = findViewById(R.id.tv_adjust_type_name);

        compareLayout = findViewById(R.id.rl_adjust_compare);
        compareImage = findViewById(R.id.iv_adjust_compare);
        compareLayout.setOnTouchListener(compareTouchListener);

        bottomToolLayout = findViewById(R.id.rl_face_decorate_bottom_tool);
        /*重置功能相关*/
        resetTextView = findViewById(R.id.tv_reset_face_adjust);
        resetImageView = findViewById(R.id.iv_face_adjust_reset);
        resetImageView.setBackgroundResource(useWhiteIcons ? R.drawable.panel_ic_reset_w : R.drawable.panel_ic_reset_b);
        resetTextView.setTextColor(useWhiteIcons ? 0xffffffff : 0xff000000);
        bottomToolLayout.setOnClickListener(resetClickListener);//重置

        adjustBarLayout = findViewById(R.id.rl_adjust_bar);

        whiteColor = ContextCompat.getColor(mContext, R.color.white);
        blackColor = ContextCompat.getColor(mContext, R.color.black);
        blackFiftyColor = ContextCompat.getColor(mContext, R.color.black_fifty_percent);
        transparentColor = ContextCompat.getColor(mContext, R.color.transparent);
        // 更新滑杆位置
        updateAdjustBarMargin();

        // a11y specific stuff
        AccessibilityHelper.setContentDescription(adjustBar, "face adjust bar");
        AccessibilityHelper.setContentDescription(bottomToolLayout, "face decorate reset");

        // Outside primary mode the reset tool is made INVISIBLE, so it keeps its space, and its
        // click listener is removed.
        isPersistentMode = GlobalConfig.primaryMode;
        // 只有拍摄生效
        if (!isPersistentMode) {
            bottomToolLayout.setVisibility(INVISIBLE);
            bottomToolLayout.setOnClickListener(null);
        }

        // Both listeners are removed again in onDetachedFromWindow.
        EventBus.Holder.instance.addListener("UseOldBeautyZipEvent", useOldBeautyListener);
        EventBus.Holder.instance.addListener("FilterPanelStatusEvent", filterPanelListener);
    }

    //更新AdjustBar的位置
    public final void updateAdjustBarMargin() {
        // The space left is the bottom height (orientation in primary mode, level otherwise) minus
        // the filter bar height; if it fits two 8dp gaps plus a 40dp row, the bar sits 8dp above
        // the filter bar with the black-text style, otherwise 8dp above the larger height with the
        // white-text style.
        int controlLayoutHeight = (int) FuCore.mContext.getResources().getDimension(R.dimen.height_filter_bar);
        int adjustBarHeight = DisplayUtils.dpToPx(8.0F);
        int effectContentHeight = DisplayUtils.dpToPx(40.0F);

        int bottomHeight = GlobalConfig.primaryMode ? GlobalConfig.orientation : GlobalConfig.level;
        int mContentHeight = bottomHeight - controlLayoutHeight;

        if (adjustBarLayout != null) {
            // Example with dp equal to px: filter bar 100 and bottom 200 give content 100, which
            // is more than 56, so bottomMargin becomes 108 and setUpUiColor(true) runs.
            if (mContentHeight > adjustBarHeight * 2 + effectContentHeight) {
                int adjustBarPosY = adjustBarHeight + controlLayoutHeight;
                setUpUiColor(true);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) adjustBarLayout.getLayoutParams();
                params.bottomMargin = adjustBarPosY;
                adjustBarLayout.setLayoutParams(params);
            } else {
                setUpUiColor(false);
                int adjustBarPosY = Math.max(bottomHeight, controlLayoutHeight) + adjustBarHeight;
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) adjustBarLayout.getLayoutParams();
                params.bottomMargin = adjustBarPosY;
                adjustBarLayout.setLayoutParams(params);
            }
        }
    }

    /**
     * True gives black label text, the dark compare icon and no shadow; false gives white text,
     * the white icon and a 2dp half-black shadow.
     */
    public void setUpUiColor(boolean uiFlag) {
        adjustBar.setUpUiColor(uiFlag);
        adjustTypeName.setTextColor(uiFlag ? blackColor : whiteColor);
        compareImage.setImageResource(uiFlag ? R.drawable.panel_ic_contrast_b_n : R.drawable.panel_ic_contrast_w_n);
        adjustTypeName.setShadowLayer(DisplayUtils.dpToPx(uiFlag ? 0.0F : 2.0F), 0, 0, uiFlag ? transparentColor : blackFiftyColor);
    }

    /***************第二部分 重置功能相关****************/
    // 对比按钮 布局点击事件回调
    View.OnTouchListener compareTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // On DOWN the button is dimmed and collectEffectPaths ends by notifying face mode
            // false; on UP or CANCEL it is restored with true. Returning true keeps the gesture,
            // so the release events arrive here.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                HashMap<String, String> properties = new HashMap<>();
                properties.put("enter_from", GlobalConfig.primaryMode ? "camera" : "edit_page");
                if (!GlobalConfig.primaryMode) {
                    // Outside primary mode the type is "pic" when code is 1001 and "video"
                    // otherwise.
                    properties.put("type", GlobalConfig.code == 1001 ? "pic" : "video");
                } else {
                    properties.put("type", "unknown");
                }
                StatsReporter.reportEvent("click_special_effect_shape_contrast", properties);
                compareLayout.setAlpha(0.5f);
                collectEffectPaths();
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                restoreCompareEffect();
                compareLayout.setAlpha(1f);
            }
            return true;
        }
    };

    //重置，底部按钮布局点击事件回调
    private OnClickListener resetClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Any earlier dialog is cancelled before a new one replaces the reference, so only one
            // stays open.
            if (confirmDialog != null) {
                confirmDialog.cancel();
            }
            FilterReport.reportEvent("click_special_effect_shape_restore");
            confirmDialog = new ConfirmResetDialog(getRootView().getContext());
            confirmDialog.setTitle(mContext.getString(R.string.str_conform_face_adjust_reset_title));
            confirmDialog.setContentText(mContext.getString(R.string.str_conform_recover_normal));
            confirmDialog.negativeListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("click", "cancel");
                    StatsReporter.reportEvent("click_special_effect_shape_restore_popup", params);
                    confirmDialog.cancel();
                }
            };
            confirmDialog.positiveListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("click", "continue");
                    StatsReporter.reportEvent("click_special_effect_shape_restore_popup", params);
                    if (adapter != null) {
                        FaceReshapeInfo beautyData = FilterDataCenter.getInstance().getBeautyData();
                        // Reset values: skin level 70 if saved, else 0, and the type becomes
                        // 10001; entirety becomes 50 when isMainSet, else 0, and every other shape
                        // item becomes 0.
                        beautyData.skinLevel = beautyData.saved ? 70 : 0;
                        beautyData.type = 10001;
                        FilterDataCenter.getInstance().setBeautyData(beautyData);
                        FaceDecorateParams decorateData = FilterDataCenter.getInstance().getDecorateData();
                        boolean updateLevel = FilterDataCenter.getInstance().state.isMainSet;
                        decorateData.setEntirety(updateLevel ? 50 : 0);

                        decorateData.setFace(0);
                        decorateData.setCutface(0);
                        decorateData.setEye(0);
                        decorateData.setNose(0);
                        decorateData.setJaw(0);
                        decorateData.setForehead(0);
                        decorateData.setCanthus(0);
                        decorateData.setCheekbone(0);
                        decorateData.setJawbone(0);
                        decorateData.setEnhanceNose(0);
                        decorateData.setMouth(0);
                        decorateData.setSmile(0);

                        // The reset params are persisted only when isMainSet, the same rule
                        // applyLevel uses on commit.
                        if (updateLevel) {
                            FaceDecorateStore.Holder.INSTANCE.update(decorateData);
                        }

                        // 重置存储的调节数据
                        FaceDecorateManager.getStorage(getDataMode()).reset();

                        if (layoutManager.findFirstVisibleItemPosition() > 0) {
                            itemsRecyclerView.scrollToPosition(0);
                        }
                        // The adapter refresh and style reset run 100ms later on the main looper,
                        // and are skipped if the view has been detached in the meantime.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (adapter != null && !isDetached) {
                                    adapter.requestRefresh();
                                    if (adapter.styleController != null) {
                                        adapter.styleController.onReset();
                                    }
                                }
                            }
                        }, 100);

                        // Order matters: the slider reads the data just written, applyAllLevels
                        // resends the levels, and switchAdjustType reselects type 10001 with
                        // clickPos 0, which posts a zero scroll that does nothing.
                        updateAdjustBar();
                        applyAllLevels(beautyData, decorateData, selectedTypes);
                        switchAdjustType(beautyData.type, adapter.getSelectedName(), 0);
                    }

                    // The dialog closes whether or not an adapter was present.
                    confirmDialog.cancel();
                }
            };
            // Touching outside the dialog does not dismiss it, so one of the two buttons must
            // close it.
            confirmDialog.setCanceledOnTouchOutside(false);
            confirmDialog.show();
        }
    };

    /***************第二部分 第一部分美型相关****************/
    public void setFullScreenRatio(boolean fullScreen) {
        // This replaces the initial isIdle choice and is also passed to the adapter as lightTheme.
        useWhiteIcons = fullScreen;
        resetImageView.setBackgroundResource(useWhiteIcons ? R.drawable.panel_ic_reset_w : R.drawable.panel_ic_reset_b);
        resetTextView.setTextColor(useWhiteIcons ? 0xffffffff : 0xff000000);
        if (adapter != null) {
            adapter.lightTheme = fullScreen;
            adapter.requestRefresh();
        }
    }

    public final void setActive(boolean active) {
        if (!enabled) {
            return;
        }

        // Computed before the field is overwritten; the adapter's conflict state below is
        // refreshed on every call, and the type switch and panel refresh only on a change.
        boolean activeChanged = this.active != active;
        this.active = active;
        if (adapter != null) {
            adapter.hasConflict = !isLocked && this.active;
            if (adapter.beautyEnabled && adapter.hasConflict && adapter.styleController != null) {
                adapter.styleController.onConflict();
            }
            adapter.requestRefresh();
        }
        if (!activeChanged) return;

        FaceReshapeInfo beautyData = FilterDataCenter.getInstance().getBeautyData();
        // When valueOrDefault says so, the type becomes 10002 both in the local copy and in the
        // data center, and the slider switches to it.
        if (FaceDecorateHelper.valueOrDefault(beautyData.type, this.active)) {
            beautyData.type = 10002;
            FilterDataCenter.getInstance().setBeautyType(10002);
            switchAdjustType(beautyData.type, adapter != null ? adapter.getSelectedName() : null, 0);
        }
        refreshPanel();
    }

    private boolean isAdjustEnabled() {
        return !isLocked && this.active;
    }

    // 根据美型开关和美颜状态，设置美型调节区域显隐
    final void refreshPanel() {
        if (!enabled) {
            return;
        }

        FaceReshapeInfo beautyData = FilterDataCenter.getInstance().getBeautyData();
        // Type 10001 under a non-default filter hides the slider; otherwise visibility depends on
        // isOwnedEffect when adjustment is enabled, and the slider is shown when it is not.
        if (beautyData.type == 10001 && !isDefaultFilter) {
            setPanelVisible(false);
            return;
        }
        if (isAdjustEnabled()) {
            setPanelVisible(FaceDecorateHelper.isOwnedEffect(beautyData.type));
        } else {
            setPanelVisible(true);
        }
        refreshResetButton();
    }

    /**
     * GONE is used, so the hidden label and slider give up their layout space.
     */
    private void setPanelVisible(boolean visible) {
        adjustTypeName.setVisibility(visible ? VISIBLE : GONE);
        adjustBar.setVisibility(visible ? VISIBLE : GONE);
    }

    // 调整某项的值
    final void applyLevel(int level, boolean commit) {
        // Type 10002 writes skinLevel and stores it only on commit; types 13 to 15 go to the
        // DecorateState storage on every call; any other type uses a params setter, and an
        // unlisted type changes nothing but is still notified.
        FaceReshapeInfo beautyData = FilterDataCenter.getInstance().getBeautyData();

        if (beautyData.type == 10002) {
            beautyData.skinLevel = level;
            if (commit) FilterDataCenter.getInstance().setBeautyData(beautyData);
        } else {
            // 美白、法令纹、美牙
            DecorateState storage = FaceDecorateManager.getStorage(getDataMode());
            boolean matched = true;
            switch (beautyData.type) {
                case 13:
                    storage.setWhiteFilter2(level);
                    break;
                case 14:
                    storage.setNasolabial2(level);
                    break;
                case 15:
                    storage.setWhiteTeeth2(level);
                    break;
                default:
                    matched = false;
            }

            if (!matched) {
                FaceDecorateParams p = FilterDataCenter.getInstance().getDecorateData();
                switch (beautyData.type) {
                    case 1:
                        p.setEye(level);
                        break;
                    case 2:
                        p.setFace(level);
                        break;
                    case 3:
                        p.setJaw(level);
                        break;
                    case 4:
                        p.setNose(level);
                        break;
                    case 5:
                        p.setForehead(level);
                        break;
                    case 6:
                        p.setCanthus(level);
                        break;
                    case 7:
                        p.setCutface(level);
                        break;
                    case 8:
                        p.setCheekbone(level);
                        break;
                    case 9:
                        p.setJawbone(level);
                        break;
                    case 10:
                        p.setEnhanceNose(level);
                        break;
                    case 11:
                        p.setMouth(level);
                        break;
                    case 12:
                        p.setSmile(level);
                        break;
                    case 10001:
                        p.setEntirety(level);
                        break;
                }
                // Committed shape params are persisted to FaceDecorateStore only when isMainSet.
                if (commit && FilterDataCenter.getInstance().state.isMainSet) {
                    FaceDecorateStore.Holder.INSTANCE.update(p);
                }
            }
        }

        // 形变类调节值偏移 50 后下发
        int sendValue = FaceDecorateHelper.isDeformItem(currentType) ? 50 + level : level;
        String category = FaceDecorateHelper.getInternalKey(beautyData.type);
        FilterDataCenter.getInstance().notifyCategoryChanged(category, sendValue);
    }

    /**
     * Reads each listed type's stored value and sends it with the same +50 rule for deform items;
     * an empty list sends nothing.
     */
    static void applyAllLevels(FaceReshapeInfo beautyData, FaceDecorateParams decorateData, List<Integer> items) {
        for (Integer type : items) {
            int level = FaceDecorateHelper.getValue(type, beautyData, decorateData);
            int sendValue = FaceDecorateHelper.isDeformItem(type) ? 50 + level : level;
            String category = FaceDecorateHelper.getInternalKey(type);
            FilterDataCenter.getInstance().notifyCategoryChanged(category, sendValue);
        }
    }

    /**
     * 切换各种调整效果
     */
    public final void switchAdjustType(int type, String name, int clickPos) {
        // refreshPanel runs here before the type changes, so it sees the old type; updateAdjustBar
        // later calls it again once the new type is set.
        refreshPanel();
        resetImageView.setVisibility(VISIBLE);
        currentType = type;
        FilterDataCenter.getInstance().setBeautyType(currentType);
        adjustTypeName.setText(name);
        updateAdjustBar();
        scrollToItem(clickPos, 0);
        refreshResetButton();
        setAdjustBarMarginStart(name);
    }

    /**
     * 设置拖动条起始位置
     */
    void setAdjustBarMarginStart(String adjustTypeName) {
        // A null or empty name leaves the slider margin as it is.
        if (TextUtils.isEmpty(adjustTypeName)) {
            return;
        }
        ViewGroup.MarginLayoutParams marginLayoutParams = (MarginLayoutParams) adjustBar.getLayoutParams();
        // name 超过 2 个字时起始位置后移
        if ((adjustTypeName.length() - 2) <= 0) {
            marginLayoutParams.leftMargin = 0;
        } else {
            int leftMargin = (int) (this.adjustTypeName.getPaint().measureText(adjustTypeName) * (adjustTypeName.length() - 2) / adjustTypeName.length());
            marginLayoutParams.leftMargin = leftMargin;
        }
        adjustBar.setLayoutParams(marginLayoutParams);
    }

    // 更新滑条
    public final void updateAdjustBar() {
        // Type 10001 gets range 0..100 with default 50 and the boolean set; deform types get
        // -50..50 and others 0..100, with the boolean from isBeautyEffect; then the stored value
        // is shown.
        FaceReshapeInfo beautyData = FilterDataCenter.getInstance().getBeautyData();
        int type = beautyData.type;

        refreshPanel();

        if (type == 10001) {
            adjustBar.setValueRange(100, 0, 50, true);
        } else {
            int upper = FaceDecorateHelper.isDeformItem(type) ? 50 : 100;
            int lower = FaceDecorateHelper.isDeformItem(type) ? -50 : 0;
            boolean bipolar = FaceDecorateHelper.isBeautyEffect(type);
            adjustBar.setValueRange(upper, lower, FaceDecorateHelper.defaultValueOf(type), bipolar);
        }

        FaceDecorateParams decorateData = FilterDataCenter.getInstance().getDecorateData();
        int progress = FaceDecorateHelper.getValue(type, beautyData, decorateData);
        adjustBar.setPercent(progress);
    }

    final void collectEffectPaths() {
        // Clearing first keeps repeated presses from piling up paths.
        effectPaths.clear();
        LongSparseArray<FilterInfo> array = FilterDataCenter.getInstance().state.infoMap();
        // With a null or empty map the method returns before notifying face mode false, while the
        // release still notifies true.
        if (array == null || array.size() == 0) {
            return;
        }

        for (int i = 0; i < array.size(); i++) {
            FilterInfo info = array.valueAt(i);
            // 对比使用的时候，禁用滤镜和美颜效果
            if (info != null && !"filter".equals(info.getCategory())
                    && !"skin".equals(info.getCategory())
                    && !info.isNone()) {
                effectPaths.add(info.getUnzipPath());
            }
        }

        // 单独处理美型
        long delayTime = FilterDataCenter.getInstance().state.isMainSet ? GlobalConfig.delayTime : GlobalConfig.lastDelayTime;
        EffectInfo filterInfo = EffectStgManager.getInstance().getEffect(delayTime);
        if (filterInfo != null) {
            effectPaths.add(filterInfo.getUnzipPath());
        }

        FilterDataCenter.getInstance().notifyFaceModeChanged(false);
    }

    final void restoreCompareEffect() {
        FilterDataCenter.getInstance().notifyFaceModeChanged(true);
    }

    int mLastPosition;

    final void scrollToItem(int pos, int newX) {
        // With pos 0 the list scrolls horizontally by newX pixels if it is nonzero
        // (onFilterChanged passes its clickPos here); otherwise it smooth-scrolls to pos. Both run
        // as posts on the main looper.
        if (pos == 0) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (newX != 0) {
                        itemsRecyclerView.smoothScrollBy(newX, 0);
                    }
                }
            });
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    itemsRecyclerView.smoothScrollToPosition(pos);
                }
            });
        }
        mLastPosition = pos;
    }

    final void refreshResetButton() {
        // The method does nothing if the global mode has changed since construction; otherwise
        // reset is enabled only when adjustment is not enabled and the data differs from defaults,
        // and a disabled button shows at 0.3 alpha.
        if (isPersistentMode != GlobalConfig.primaryMode) {
            return;
        }
        boolean enable = !isAdjustEnabled() && !FaceDecorateHelper.isDefaultState(
                FilterDataCenter.getInstance().getBeautyData(),
                FilterDataCenter.getInstance().getDecorateData()
        );
        if (bottomToolLayout != null) {
            bottomToolLayout.setEnabled(enable);
            bottomToolLayout.setAlpha(enable ? 1.0f : 0.3f);
        }
    }

    // 监听回调
    AdjustPercentBar.LevelChangeListener levelChangeListener = new AdjustPercentBar.LevelChangeListener() {
        @Override
        public void onLevelChanged(int level) {
            FaceDecorateParams decorateData = FilterDataCenter.getInstance().getDecorateData();
            // The first move for a decorate id and type is recorded in FaceAdjustRecordConfig;
            // every move is then applied live without committing.
            if (!FaceAdjustRecordConfig.getInstance().isAdjusted(decorateData.mId, currentType)) {
                FaceAdjustRecordConfig.getInstance().markAdjusted(decorateData.mId, currentType);
            }
            applyLevel(level, false);
        }

        @Override
        public void onTouchHandled() {
        }

        @Override
        public void onLevelCommitted(int level) {
            // The release commits and persists the level, updates reset, and stores a new tracking
            // uuid with "reshape_option" as its source before refreshing the adapter.
            applyLevel(level, true);
            refreshResetButton();

            // 美型改变后重新生成埋点 uuid
            String uuid = UUID.randomUUID().toString();
            CameraPrefs.INSTANCE.setString("sys_decorate_face_uuid", uuid);
            CameraPrefs.INSTANCE.setString("sys_decorate_face_uuid_from", "reshape_option");

            if (adapter != null) adapter.refresh();
        }
    };

    /**
     * This callback is how the adapter reaches the layout: filter state, tips, item picks and
     * filter changes.
     */
    public FaceDecorateAdapter.FaceDecorateCallback controllerCallback = new FaceDecorateAdapter.FaceDecorateCallback() {
        @Override
        public void updateBeautyState(boolean isDefaultFilter) {
            FaceDecorateLayout.this.isDefaultFilter = isDefaultFilter;
            refreshPanel();
        }

        @Override
        public void showMessage(int resId) {
            // The string resource is shown as a tip through the event bus, with 2000 passed as the
            // duration.
            ShowTipsEvent event = new ShowTipsEvent(mContext.getString(resId), 2000);
            EventBus.Holder.instance.dispatch(event);
        }

        @Override
        public void onItemSelected(int index, int type, String title) {
            // Each type maps to a report key, and unlisted types report an empty string; the item
            // index then becomes switchAdjustType's clickPos.
            String report = "";
            switch (type) {
                case 1:
                    report = "eye";
                    break;
                case 2:
                    report = "face";
                    break;
                case 3:
                    report = "jaw";
                    break;
                case 4:
                    report = "nose";
                    break;
                case 5:
                    report = "forehead";
                    break;
                case 6:
                    report = "canthus";
                    break;
                case 7:
                    report = "cutface";
                    break;
                case 8:
                    report = "cheekbone";
                    break;
                case 9:
                    report = "jawbone";
                    break;
                case 10:
                    report = "enhancenose";
                    break;
                case 11:
                    report = "mouth";
                    break;
                case 12:
                    report = "smile";
                    break;
                case 13:
                    report = "whitening";
                    break;
                case 14:
                    report = "wrinkle";
                    break;
                case 15:
                    report = "whiteteeth";
                    break;
                case 10001:
                    report = "entirety";
                    break;
                case 10002:
                    report = "smooth";
                    break;
            }
            FilterReport.reportReshapeCategory(report);
            switchAdjustType(type, title, index);
        }

        @Override
        public void onFilterChanged(String name, int clickPos) {
            refreshPanel();
            resetImageView.setVisibility(VISIBLE);
            currentType = 10001;
            FilterDataCenter.getInstance().setBeautyType(currentType);
            adjustTypeName.setText(name);
            updateAdjustBar();
            scrollToItem(0, clickPos);
            refreshResetButton();

            setAdjustBarMarginStart(name);
        }
    };


    @Override
    protected void onDetachedFromWindow() {
        // The flag is set before the listeners are removed, so a delayed reset refresh that is
        // still pending is skipped.
        isDetached = true;
        EventBus.Holder.instance.removeListener("UseOldBeautyZipEvent", useOldBeautyListener);
        EventBus.Holder.instance.removeListener("FilterPanelStatusEvent", filterPanelListener);
        super.onDetachedFromWindow();
    }

    /**
     * 老版美型资源状态变化时刷新列表
     */
    EventListener useOldBeautyListener = new EventListener() {
        @Override
        public void onEvent(Event event) {
            // Events whose keepBackup differs from this panel's mode are ignored; keepOld is
            // passed to the adapter as unsupported.
            UseOldBeautyZipEvent beautyZipEvent = (UseOldBeautyZipEvent) event;
            if (isPersistentMode != beautyZipEvent.keepBackup) {
                return;
            }
            if (adapter != null) {
                adapter.unsupported = beautyZipEvent.keepOld;
                adapter.requestRefresh();
            }
        }
    };

    /**
     * 面板隐藏时关闭重置确认弹窗
     */
    private EventListener filterPanelListener = new EventListener() {
        @Override
        public void onEvent(Event event) {
            FilterPanelStatusEvent statusEvent = (FilterPanelStatusEvent) event;
            // Hiding the panel cancels an open reset dialog, while showing it leaves the dialog as
            // it is.
            if (!statusEvent.isShow) {
                if (confirmDialog != null) {
                    confirmDialog.cancel();
                }
            }
        }
    };

    /**
     * This picks the DecorateState storage used by applyLevel and by the reset.
     */
    DataMode getDataMode() {
        return isPersistentMode ? DataMode.PERSISTENT : DataMode.MEMORY;
    }

    /**
     * This does nothing until an adapter has been assigned.
     */
    public final void refresh() {
        if (adapter != null) adapter.refresh();
    }
}
