/*
 * Drives a body-reshape adjustment panel: a horizontal list of adjust types from BodyAdapter, a
 * percent bar with the type name, a compare button, a reset button with a confirm dialog, and a
 * tip shown when another effect blocks body editing. The current type and all nine levels live in
 * FilterDataCenter as a BodyTypeRecord and a BodyLevels. Bar movement goes through
 * AdjustLevelListener into applyBodyLevel, which writes the level and notifies the matching
 * category; only a commit saves. initAdapter has to run before the list is used, and dataLoaded
 * must be true before compare state or adjust views update. The panel-status listener is added in
 * the constructor and removed on detach.
 */
package com.sollanor.fuport.filter.body;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.sollanor.fuport.common.appstate.FuCore;
import com.sollanor.fuport.common.bitmap.GlobalConfig;
import com.sollanor.fuport.common.bitmap.ScreenInfo;
import com.sollanor.fuport.common.effectstg.EffectInfo;
import com.sollanor.fuport.common.effectstg.FilterInfo;
import com.sollanor.fuport.common.events.EffectSelectEvent;
import com.sollanor.fuport.common.filter.FilterStrengthManager;
import com.sollanor.fuport.common.storage.SettingsStore;
import com.sollanor.fuport.common.utlis.AccessibilityHelper;
import com.sollanor.fuport.datareport.manager.StatsReporter;
import com.sollanor.fuport.filter.data.data.FilterDataCenter;
import com.sollanor.fuport.filter.event.FilterPanelStatusEvent;
import com.sollanor.fuport.filter.facedecorate.CenterLayoutManager;
import com.sollanor.fuport.filter.prefs.FilterPrefs;
import com.sollanor.fuport.filter.report.FilterReport;
import com.sollanor.fuport.filter.view.BeautifyPanel;
import com.sollanor.fuport.filter.view.ConfirmResetDialog;
import com.sollanor.fuport.libfilter.R;
import com.sollanor.fuport.uimodule.view.AdjustPercentBar;
import com.lemon.faceu.sdk.utils.Logger;
import com.lm.components.thread.event.Event;
import com.lm.components.thread.event.EventBus;
import com.lm.components.thread.event.EventListener;
import com.lm.components.utils.DisplayUtils;
import com.lm.faceutil.FuCvDetector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callers own the adapter and dataLoaded fields; most paths here skip work while adapter is null
 * or dataLoaded is false.
 */
public class BodyLayout extends RelativeLayout {

    final Context mContext;
    public BodyAdapter adapter;
    public final RecyclerView itemList;
    public boolean dataLoaded;

    private final RelativeLayout adjustBarLayout;// 调整部分
    final AdjustPercentBar adjustPercentBar;
    private final TextView adjustTypeNameView;
    final RelativeLayout compareLayout;
    private final ImageView compareImage;

    private final LinearLayout bottomToolLayout;

    private final TextView resetTextView;
    private final ImageView resetImageView;

    /**
     * Holds the conflict tip whose trailing cancel text is a clickable span; it sits above the
     * bottom bar with the same bottom margin as adjustBarLayout.
     */
    final FrameLayout conflictCancelLayout;
    /**
     * Hides the conflict tip; showConflictTip removes it from mHandler before each show or hide,
     * so only one hide is ever pending.
     */
    private final Runnable hideConflictRunnable;

    ConfirmResetDialog resetDialog;

    /**
     * Holds an adjust type (0 to 8), not a list position; applyBodyLevel and AdjustLevelListener
     * use it to choose the hip offset and the record flag.
     */
    int currentItemIndex;

    /**
     * Mirrors whether compare mode disables editing; refreshCompareState only acts when the
     * freshly computed value differs from this one.
     */
    private boolean compareActive;
    private boolean fullScreen = GlobalConfig.isIdle();
    /**
     * Refilled on each compare press with the unzip paths of selected effects that are neither
     * filters nor skin.
     */
    private final ArrayList<String> effectPaths = new ArrayList<>();

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final int colorTransparent;
    private final int colorWhite;
    private final int colorBlack;
    private final int colorBlackHalf;

    final CenterLayoutManager centerLayoutManager;
    /**
     *
     *侦听滤镜面板显示状态事件
     */
    private EventListener filterStatusListener = new EventListener() {
        // Cancels any open reset dialog when the panel hides, and rechecks skeleton detection on
        // every status event, shown or hidden.
        @Override
        public final void onEvent(Event event) {
            FilterPanelStatusEvent filterPanelStatusEvent = (FilterPanelStatusEvent) event;
            if (!filterPanelStatusEvent.isShow && resetDialog != null) {
                resetDialog.cancel();
            }
            checkSkeletonDetect();
        }
    };

    public BodyLayout(Context context) {
        this(context, null);
    }

    public BodyLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Colors are resolved once here, so a later theme change does not reach setUiColor. The layout
     * is inflated before any findViewById, and setFullScreenRatio runs before initAdapter, so its
     * adapter branch is skipped at construction.
     */
    public BodyLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.mContext = context;
        colorWhite = ContextCompat.getColor(context, R.color.white);
        colorBlack = ContextCompat.getColor(context, R.color.black);
        colorBlackHalf = ContextCompat.getColor(context, R.color.black_fifty_percent);
        colorTransparent = ContextCompat.getColor(context, R.color.transparent);

        LayoutInflater.from(context).inflate(R.layout.layout_body, this);

        centerLayoutManager = new CenterLayoutManager(context);
        itemList = (RecyclerView) findViewById(R.id.rv_body_items_list);
        itemList.setLayoutManager(centerLayoutManager);
        // The first item gets a fixed 14dp left inset and the computed gap on its right; every
        // other item gets the gap on both sides.
        itemList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                int space = getSpace();
                if (parent.getChildLayoutPosition(view) == 0) {
                    outRect.left = DisplayUtils.dpToPx(14);
                    outRect.right = space;
                } else {
                    outRect.left = space;
                    outRect.right = space;
                }
            }
        });

        adjustBarLayout = (RelativeLayout) findViewById(R.id.rl_adjust_bar);
        adjustPercentBar = (AdjustPercentBar) findViewById(R.id.view_adjust_percent_bar);
        adjustPercentBar.setOnLevelChangeListener(new AdjustLevelListener());
        adjustTypeNameView = (TextView) findViewById(R.id.tv_adjust_type_name);
        compareLayout = (RelativeLayout) findViewById(R.id.rl_adjust_compare);
        compareImage = (ImageView) findViewById(R.id.iv_adjust_compare);
        compareLayout.setOnTouchListener(new ContrastTouchListener());

        bottomToolLayout = (LinearLayout) findViewById(R.id.rl_body_bottom_tool);
        resetTextView = (TextView) findViewById(R.id.tv_reset_body_adjust);
        resetImageView = (ImageView) findViewById(R.id.iv_body_adjust_reset);

        // A fresh ConfirmResetDialog replaces any earlier one, which is cancelled first, so at
        // most one stays open.
        bottomToolLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (resetDialog != null) {
                    resetDialog.cancel();
                }

                FilterReport.reportEvent("click_special_effect_body_restore");
                resetDialog = new ConfirmResetDialog(getRootView().getContext());
                resetDialog.setTitle(mContext.getString(R.string.str_conform_face_adjust_reset_title));
                resetDialog.setContentText(mContext.getString(R.string.str_conform_recover_normal));
                resetDialog.negativeListener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        HashMap<String, String> map = new HashMap<>();
                        // The condition is the constant false, so this always reports "cancel".
                        map.put("click", false ? "continue" : "cancel");
                        StatsReporter.reportEvent("click_special_effect_body_restore_popup", map);
                        resetDialog.cancel();
                    }
                };
                // Confirming puts the type back to 0, clears every level, pushes all nine values
                // to the effects and reselects the first item.
                resetDialog.positiveListener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("click", true ? "continue" : "cancel");
                        StatsReporter.reportEvent("click_special_effect_body_restore_popup", map);
                        if (adapter != null) {
                            final BodyTypeRecord bodyTypeRecord = FilterDataCenter.getInstance().getBodyData();
                            // The record is saved only if the BodyEffectManager instance for the
                            // current mode exists: sharedInstance when isMainSet is true,
                            // previewInstance otherwise.
                            bodyTypeRecord.type = 0;
                            FilterDataCenter dataCenter = FilterDataCenter.getInstance();
                            boolean enabled = dataCenter.state.isMainSet;
                            if (enabled && BodyEffectManager.sharedInstance != null) {
                                bodyTypeRecord.save();
                            } else if (!enabled && BodyEffectManager.previewInstance != null) {
                                bodyTypeRecord.save();
                            }
                            final BodyLevels levels = FilterDataCenter.getInstance().getBodyShapeData();
                            // The two branches differ only in the type-0 level. High-end devices
                            // reset it to 40, others to 0, which matches updateBottomToolState
                            // testing isAllDefault on high-end and isAllZero elsewhere.
                            if (FuCore.instance.isHighEnd()) {
                                levels.setType(40);
                                levels.setSmallHeadLevel(0);
                                levels.setThinLegLevel(0);
                                levels.setLongLegLevel(0);
                                levels.setThinWaistLevel(0);
                                levels.setBigBreastLevel(0);
                                levels.setBigHipLevel(0);
                                levels.setThinArmLevel(0);
                                levels.setSwanNeckLevel(0);
                            } else {
                                levels.setType(0);
                                levels.setSmallHeadLevel(0);
                                levels.setThinLegLevel(0);
                                levels.setLongLegLevel(0);
                                levels.setThinWaistLevel(0);
                                levels.setBigBreastLevel(0);
                                levels.setBigHipLevel(0);
                                levels.setThinArmLevel(0);
                                levels.setSwanNeckLevel(0);
                            }
                            FilterDataCenter.getInstance().setBodyShapeData(levels);
                            if (centerLayoutManager.findFirstVisibleItemPosition() > 0) {
                                itemList.scrollToPosition(0);
                            }
                            // The full list refresh waits 100 ms, so it runs after the scroll to
                            // position 0 has been requested.
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public final void run() {
                                    if (adapter != null) {
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            }, 100L);
                            refreshAdjustBar();
                            // Reset writes every category at once, not just the selected one, so
                            // all nine effect values return to their reset levels.
                            saveEffectValues(levels);
                            adapter.mCurrentPosition = 0;
                            setCurrentItem(bodyTypeRecord.type, adapter.getItemName(0), 0);
                        }
                        resetDialog.cancel();
                    }
                };
                resetDialog.setCanceledOnTouchOutside(false);
                resetDialog.show();
            }
        });
        // Outside primaryMode the reset control stays invisible and its click listener is dropped,
        // so the dialog can't be opened there.
        if (!GlobalConfig.primaryMode) {
            bottomToolLayout.setVisibility(INVISIBLE);
            bottomToolLayout.setOnClickListener(null);
        }

        conflictCancelLayout = (FrameLayout) findViewById(R.id.fl_conflict_cancel);
        TextView conflictCancelText = (TextView) findViewById(R.id.tv_conflict_cancel);
        String conflictTipStr = mContext.getResources().getString(R.string.str_body_confilct_with_effect);
        String language2 = null;
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        String country = locale.getCountry().toLowerCase();
        // Only zh-CN and zh-TW are mapped to a tag that keeps the tip on one line. Every other
        // locale, including pt-BR, pt-PT and other zh regions, gets a newline, so the cancel text
        // starts on its own line.
        if ("zh".equals(language)) {
            if ("cn".equals(country)) {
                language2 = "zh-CN";
            } else if ("tw".equals(country)) {
                language2 = "zh-TW";
            }
        } else if ("pt".equals(language)) {
            if ("br".equals(country)) {
                language2 = "pt-BR";
            } else if ("pt".equals(country)) {
                language2 = "pt-PT";
            }
        }
        if (!(language2 != null && (language2.trim().equals("zh-CN") || language2.trim().equals("zh-TW")))) {
            conflictTipStr += "\n";
        }

        String cancelText = mContext.getResources().getString(R.string.str_tip_cancel_effect);
        SpannableStringBuilder spannableString = new SpannableStringBuilder(conflictTipStr + cancelText);
        // Both spans cover exactly the cancel text, from the end of the tip string to the end of
        // the builder, so only that part is colored and clickable.
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#ff5a84")), conflictTipStr.length(),
                conflictTipStr.length() + cancelText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new CancelEffectSpan(), conflictTipStr.length(),
                conflictTipStr.length() + cancelText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        conflictCancelText.setText(spannableString);
        // Without LinkMovementMethod the TextView would not deliver taps to the CancelEffectSpan.
        conflictCancelText.setMovementMethod(LinkMovementMethod.getInstance());

        hideConflictRunnable = new Runnable() {
            @Override
            public final void run() {
                conflictCancelLayout.setVisibility(GONE);
            }
        };

        setFullScreenRatio(fullScreen);
        updateBarMargins();

        AccessibilityHelper.setContentDescription(adjustPercentBar, "face adjust bar");
        AccessibilityHelper.setContentDescription(bottomToolLayout, "face decorate reset");

        // The listener is added only here, so a view that is detached and then attached again gets
        // no further panel-status events.
        EventBus.INSTANCE.addListener("FilterPanelStatusEvent", filterStatusListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Undoes the registration made in the constructor, so the bus no longer holds this view
        // after it leaves the window.
        EventBus.INSTANCE.removeListener("FilterPanelStatusEvent", filterStatusListener);
        super.onDetachedFromWindow();
    }

    /**
     * Splits the width left after two 14dp edge insets, five 50dp items, half of a 36dp item and
     * 0.5dp into 11 equal gaps, using integer division. With those terms at 1080, 42, 150, 108 and
     * 2 px, the gap is (1080-84-750-54-2)/11 = 190/11 = 17 px. A narrow enough screen would make
     * it negative.
     */
    int getSpace() {
        int m = ScreenInfo.getDisplayMetrics().widthPixels;
        int n = DisplayUtils.dpToPx(14);
        int o = DisplayUtils.dpToPx(50);
        int p = DisplayUtils.dpToPx(36);
        int q = DisplayUtils.dpToPx(0.5F);
        return (m - n * 2 - o * 5 - p / 2 - q) / 11;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        refreshCompareState();
        scrollToItem(FilterDataCenter.getInstance().getBodyData().type);
        if (visibility == VISIBLE) {
            refreshAdjustBar();
        }
        checkSkeletonDetect();
    }

    //更新底栏布局
    public final void updateBarMargins() {
        // Chooses the bar mode from the gap between the screen bar height and the resource bar
        // height. At a density of 3 the threshold is 2*24+120 = 168 px. With a resource bar of
        // 300, a screen bar of 500 gives a gap of 200, so the full-screen style is used and the
        // margin is 300+24 = 324. A screen bar of 400 gives a gap of 100, so it uses
        // max(400,300)+24 = 424.
        int resBarH = (int) FuCore.mContext.getResources().getDimension(R.dimen.height_filter_bar);
        int base = DisplayUtils.dpToPx(8);
        int percentBarTopMargin = DisplayUtils.dpToPx(40);
        // In primaryMode the height comes from GlobalConfig.orientation, otherwise from
        // GlobalConfig.level.
        int screenBarH = GlobalConfig.primaryMode ? GlobalConfig.orientation : GlobalConfig.level;
        boolean isFullScreenBar = screenBarH - resBarH > base * 2 + percentBarTopMargin;
        int useBarH = isFullScreenBar ? resBarH : Math.max(screenBarH, resBarH);

        setUiColor(isFullScreenBar);

        LayoutParams lp = (LayoutParams) adjustBarLayout.getLayoutParams();
        lp.bottomMargin = useBarH + base;
        adjustBarLayout.setLayoutParams(lp);

        LayoutParams lp2 = (LayoutParams) conflictCancelLayout.getLayoutParams();
        lp2.bottomMargin = useBarH + base;
        conflictCancelLayout.setLayoutParams(lp2);
    }

    /**
     * A true argument gives dark text and icons with no shadow; false gives white text with a
     * half-black 2dp shadow.
     */
    public final void setUiColor(boolean fullScreenRatio) {
        adjustPercentBar.setUpUiColor(fullScreenRatio);
        adjustTypeNameView.setTextColor((fullScreenRatio ? colorBlack : colorWhite));
        compareImage.setImageResource(fullScreenRatio ? R.drawable.panel_ic_contrast_b_n : R.drawable.panel_ic_contrast_w_n);
        adjustTypeNameView.setShadowLayer(DisplayUtils.dpToPx(fullScreenRatio ? 0 : 2), 0, 0,
                fullScreenRatio ? colorTransparent : colorBlackHalf);
    }

    /**
     * Each call first clears any pending hide. Showing schedules hideConflictRunnable after the
     * fixed duration. Hiding is immediate and also sets BeautifyPanel.faceReady when the strength
     * manager's default key is "body_reshape".
     */
    final void showConflictTip(boolean isShow) {
        mHandler.removeCallbacks(hideConflictRunnable);
        if (isShow) {
            int duration = 86400000;
            conflictCancelLayout.setVisibility(VISIBLE);
            mHandler.postDelayed(hideConflictRunnable, duration);
        } else {
            conflictCancelLayout.setVisibility(GONE);
            if ("body_reshape".equals(FilterStrengthManager.getInstance().defaultKey)) {
                BeautifyPanel.faceReady = true;
            }
        }
    }

    /**
     * Replaces any previous adapter. The callback sends item selection to setCurrentItem, taps on
     * disabled items to the conflict tip, and gap requests to this layout's getSpace.
     */
    public final void initAdapter() {
        adapter = new BodyAdapter(mContext, new BodyAdapter.AdapterCallback() {
            @Override
            public final void onItemSelected(int scrollToPosition, int adjustType, String adjustTypeString) {
                setCurrentItem(adjustType, adjustTypeString, scrollToPosition);
            }

            @Override
            public final void onDisabledClick() {
                showConflictTip(true);
            }

            @Override
            public final int getSpace() {
                return BodyLayout.this.getSpace();
            }
        });
    }

    final class CancelEffectSpan extends ClickableSpan {
        private CancelEffectSpan() { }
        @Override
        public final void onClick(@NonNull View widget) {
            showConflictTip(false);
            EffectSelectEvent effectSelectEvent = new EffectSelectEvent();
            effectSelectEvent.mEffectId = EffectInfo.DEFAULT_EFFECT_ID;
            effectSelectEvent.cancel = true;
            EventBus.INSTANCE.dispatch(effectSelectEvent);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public final void run() {
                    refreshCompareState();
                }
            });
        }

        @Override
        public final void updateDrawState(@NonNull TextPaint ds) {
            ds.setUnderlineText(false);// 去掉下划线
        }
    }

    /**
     * Nothing changes until data is loaded, or while the computed state equals compareActive, so
     * repeated calls are cheap. A positive delay value (delayTime in primaryMode, lastDelayTime
     * otherwise) disables the list, hides the compare button and shows the conflict tip.
     */
    public final void refreshCompareState() {
        if (!dataLoaded) {
            return;
        }
        boolean compareChanged = GlobalConfig.primaryMode ? GlobalConfig.delayTime > 0L
                : GlobalConfig.lastDelayTime > 0L;
        if (compareActive == compareChanged) {
            return;
        }
        compareActive = compareChanged;
        if (adapter != null) {
            adapter.setDisabled(compareActive);
        }
        compareLayout.setVisibility(compareActive ? GONE : VISIBLE);
        showConflictTip(compareActive);
        refreshAdjustViews();
    }

    /**
     * The flag is stored even when the adapter is null; the adapter's theme is updated only when
     * one already exists.
     */
    public void setFullScreenRatio(boolean fullScreen) {
        this.fullScreen = fullScreen;
        resetImageView.setBackgroundResource(
                fullScreen ? R.drawable.panel_ic_reset_w : R.drawable.panel_ic_reset_b);
        resetTextView.setTextColor(fullScreen ? Color.WHITE : Color.BLACK);

        if (adapter != null) {
            adapter.useDarkTheme = fullScreen;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The type name and bar are shown only when compare mode is off, and the reset button state is
     * recomputed every time.
     */
    private void refreshAdjustViews() {
        if (!dataLoaded) {
            return;
        }
        if (compareActive) {
            setAdjustViewsVisible(false);
        } else {
            setAdjustViewsVisible(true);
        }
        updateBottomToolState();
    }

    private void setAdjustViewsVisible(boolean visible) {
        adjustTypeNameView.setVisibility(visible ? VISIBLE : GONE);
        adjustPercentBar.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Sends all nine types to FilterDataCenter. A type accepted by isUpliftHip is shifted by +50
     * to move its -50..50 bar range to 0..100, so a stored -20 is sent as 30.
     */
    static void saveEffectValues(BodyLevels bodyLevels) {
        int[] allTypes = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8};
        for (int adjustType : allTypes) {
            int adjustLevel = bodyLevels.getLevel(adjustType);
            if (BodyLevels.isUpliftHip(adjustType)) {
                adjustLevel += 50;
            }
            String categoryName = BodyLevels.getDeformName(adjustType);
            FilterDataCenter.getInstance().notifyCategoryChanged(categoryName, adjustLevel);
        }
    }

    /**
     * The order matters. currentItemIndex and the data center type are set before
     * refreshAdjustBar, because that method reads the type back from FilterDataCenter to choose
     * the range and level.
     */
    public final void setCurrentItem(int adjustType, String adjustTypeString, int position) {
        refreshAdjustViews();
        resetImageView.setVisibility(VISIBLE);
        this.currentItemIndex = adjustType;
        FilterDataCenter.getInstance().setBodyType(currentItemIndex);
        adjustTypeNameView.setText(adjustTypeString);
        refreshAdjustBar();
        scrollToItem(position);
        updateBottomToolState();
        updateBarMargin(adjustTypeString);
    }

    // 按类型名称长度调整进度条的左边距
    private void updateBarMargin(String adjustTypeString) {
        // Moves the bar right by the share of the measured text width beyond the first two
        // characters. A 5-character name 100 px wide gives 100*3/5 = 60 px, and names of two
        // characters or fewer give 0.
        if (TextUtils.isEmpty(adjustTypeString)) {
            return;
        }
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) adjustPercentBar.getLayoutParams();
        int strLen = adjustTypeString.length();
        int otherStrLen = strLen - 2;
        if (otherStrLen <= 0) {
            layoutParams.leftMargin = 0;
        } else {
            float typeStrWidth = adjustTypeNameView.getPaint().measureText(adjustTypeString);
            layoutParams.leftMargin = (int) (typeStrWidth * otherStrLen / strLen);
        }
        adjustPercentBar.setLayoutParams(layoutParams);
    }

    /**
     * Hip types use a range of -50..50 and the rest 0..100; only type 0 gets a center label. A
     * record already marked used shows its stored level. Otherwise the first visible display marks
     * it used, saves it, and animates to the default level, or shows 0 when that default is 0.
     */
    public void refreshAdjustBar() {
        BodyTypeRecord typeRecord = FilterDataCenter.getInstance().getBodyData();
        BodyLevels bodyLevels = FilterDataCenter.getInstance().getBodyShapeData();
        int adjustType = typeRecord.type;
        refreshAdjustViews();
        boolean isHip = BodyLevels.isUpliftHip(adjustType);
        int upperBound = isHip ? 50 : 100;// 上限
        int lowerBound = isHip ? -50 : 0;// 下限
        int defaultLevel = BodyLevels.getDefaultLevel(adjustType);// 默认进度
        String centerString = null;
        if (adjustType == 0) {
            centerString = getResources().getString(R.string.str_golden_radio);// 中间文字
        }
        adjustPercentBar.setValueRangeWithText(upperBound, lowerBound, defaultLevel, centerString, !isHip);
        if (typeRecord.used) {
            int adjustLevel = bodyLevels.getLevel(adjustType);
            adjustPercentBar.setPercent(adjustLevel);
        } else {
            // While hidden, the record stays unused, so the first-use animation is kept for the
            // first time the panel is actually seen.
            if (isVisibleInHierarchy(this)) {
                // 首次进入调整界面的动画
                typeRecord.used = true;
                typeRecord.save();
                if (defaultLevel != 0) {
                    adjustPercentBar.animateLevel(defaultLevel, "", false, new Runnable() {
                        @Override
                        public final void run() {
                            // Once the animation ends, the reached level is applied and saved as
                            // if the user had committed it.
                            applyBodyLevel(BodyLayout.this, adjustPercentBar.getPercent(), true);
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });
                } else {
                    adjustPercentBar.setPercent(0);
                }
            } else {
                adjustPercentBar.setPercent(0);
            }
        }
    }

    // 自身及所有父 View 均可见时返回 true
    private boolean isVisibleInHierarchy(View v) {
        // Walks up the parents until the parent is not a View, such as the root's parent or null
        // when detached. A detached view whose chain is all visible therefore counts as visible.
        while (true) {
            if (v.getVisibility() != View.VISIBLE) {
                return false;
            }
            ViewParent p = v.getParent();
            if (!(p instanceof View)) {
                return true;
            }
            v = (View) p;
        }
    }

    /**
     * Both branches post to the main looper and use adapter inside the posted runnable, so
     * initAdapter must have run by then. Position 0 is only redrawn, not scrolled to.
     */
    private void scrollToItem(int position) {
        if (position == 0) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyItemChanged(position);
                }
            });
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    itemList.smoothScrollToPosition(position);
                    adapter.notifyItemChanged(position);
                }
            });
        }
    }


    /**
     * Reset stays disabled while compare mode is on or while every level equals its baseline
     * (defaults on high-end, zeros otherwise). The disabled state shows at 30% alpha.
     */
    final void updateBottomToolState() {
        BodyLevels bodyLevels = FilterDataCenter.getInstance().getBodyShapeData();
        // 各级别均为默认值（高端机）或均为 0 时，重置按钮置灰
        boolean enableBody = !(FuCore.instance.isHighEnd() ? bodyLevels.isAllDefault() :
                bodyLevels.isAllZero());
        boolean enabled = !compareActive && enableBody;
        if (bottomToolLayout != null) {
            bottomToolLayout.setEnabled(enabled);
            bottomToolLayout.setAlpha(enabled ? 1.0F : 0.3F);
        }
    }

    public final void refreshAll() {
        refreshAdjustBar();
        checkSkeletonDetect();
    }

    /**
     * Skeleton detection is forced and the body data marked dirty only when the panel is visible
     * and some level other than small head is nonzero.
     */
    final void checkSkeletonDetect() {
        BodyLevels bodyLevels = FilterDataCenter.getInstance().getBodyShapeData();
        if (isVisibleInHierarchy(this) && !bodyLevels.isZeroExceptSmallHead()) {
            FuCvDetector.InstanceHolder.instance.setSkeletonForceDetect(true);
            FilterDataCenter.getInstance().markBodyDirty();
        }
    }

    // 将级别写入当前类型，按需保存，并同步到特效
    static void applyBodyLevel(BodyLayout layout, int level, boolean save) {
        BodyTypeRecord typeRecord = FilterDataCenter.getInstance().getBodyData();
        BodyLevels bodyLevels = FilterDataCenter.getInstance().getBodyShapeData();
        switch (typeRecord.type) {
            case 0:
                bodyLevels.setType(level);
                break;
            case 1:
                bodyLevels.setSmallHeadLevel(level);
                break;
            case 2:
                bodyLevels.setLongLegLevel(level);
                break;
            case 3:
                bodyLevels.setThinLegLevel(level);
                break;
            case 4:
                bodyLevels.setThinWaistLevel(level);
                break;
            case 5:
                bodyLevels.setBigBreastLevel(level);
                break;
            case 6:
                bodyLevels.setBigHipLevel(level);
                break;
            case 7:
                bodyLevels.setThinArmLevel(level);
                break;
            case 8:
                bodyLevels.setSwanNeckLevel(level);
                break;
            default:
                break;
        }
        if (save && FilterDataCenter.getInstance().state.isMainSet) {
            FilterDataCenter.getInstance().setBodyShapeData(bodyLevels);
        }
        int adjustLevel = BodyLevels.isUpliftHip(layout.currentItemIndex) ? level + 50 : level;
        String categoryName = BodyLevels.getDeformName(typeRecord.type);
        FilterDataCenter.getInstance().notifyCategoryChanged(categoryName, adjustLevel);
        if (!bodyLevels.isZeroExceptSmallHead()) {
            FuCvDetector.InstanceHolder.instance.setSkeletonForceDetect(true);
            FilterDataCenter.getInstance().markBodyDirty();
        }
    }

    final class AdjustLevelListener implements AdjustPercentBar.LevelChangeListener {
        private AdjustLevelListener() { }

        @Override
        public final void onLevelChanged(int level) {
            final BodyLevels levels = FilterDataCenter.getInstance().getBodyShapeData();
            final AdjustRecordConfig config = AdjustRecordConfig.getInstance();
            long levelsId = levels.mId;
            int currentType = BodyLayout.this.currentItemIndex;
            AdjustRecordConfig.AdjustRecord currentRecord = config.getOrCreate(levelsId);
            boolean handled;
            // A type outside 0..8 counts as handled, so nothing is written for it.
            switch (currentType) {
                case 0:
                    handled = currentRecord.base == 1;
                    break;
                case 1:
                    handled = currentRecord.smallHead == 1;
                    break;
                case 2:
                    handled = currentRecord.longLeg == 1;
                    break;
                case 3:
                    handled = currentRecord.thinLeg == 1;
                    break;
                case 4:
                    handled = currentRecord.thinWaist == 1;
                    break;
                case 5:
                    handled = currentRecord.bigBreast == 1;
                    break;
                case 6:
                    handled = currentRecord.bigHip == 1;
                    break;
                case 7:
                    handled = currentRecord.thinArm == 1;
                    break;
                case 8:
                    handled = currentRecord.swanNeck == 1;
                    break;
                default:
                    handled = true;
                    break;
            }
            if (!handled) {
                AdjustRecordConfig config2 = AdjustRecordConfig.getInstance();
                long id = levels.mId;
                int type = BodyLayout.this.currentItemIndex;
                AdjustRecordConfig.AdjustRecord record = config2.getOrCreate(id);
                switch (type) {
                    case 0:
                        record.base = 1;
                        break;
                    case 1:
                        record.smallHead = 1;
                        break;
                    case 2:
                        record.longLeg = 1;
                        break;
                    case 3:
                        record.thinLeg = 1;
                        break;
                    case 4:
                        record.thinWaist = 1;
                        break;
                    case 5:
                        record.bigBreast = 1;
                        break;
                    case 6:
                        record.bigHip = 1;
                        break;
                    case 7:
                        record.thinArm = 1;
                        break;
                    case 8:
                        record.swanNeck = 1;
                        break;
                    default:
                        break;
                }
                // All records are rewritten on every new flag. "allItemData" holds the records
                // object as a JSON string, not a nested object, and if there are no records an
                // empty object is stored.
                try {
                    JSONObject jsonObject = new JSONObject();
                    JSONObject object = new JSONObject();
                    if (config2.records.size() > 0) {
                        for (Map.Entry<Long, AdjustRecordConfig.AdjustRecord> entry : config2.records.entrySet()) {
                            object.put(entry.getKey().toString(), AdjustRecordConfig.toJson(entry.getValue()));
                        }
                        jsonObject.put("allItemData", object.toString());
                    }
                    SettingsStore.CameraPrefs.INSTANCE.setString("sys_body_adjust_record", jsonObject.toString());
                } catch (JSONException e) {
                    Logger.e("FaceAdjustRecordConfig", "save data error:%s", e.getMessage());
                }
            }

            String key = String.valueOf(BodyLayout.this.currentItemIndex);
            // Marks this type index as touched in FilterPrefs, under the key made from the index,
            // such as "3" for type 3.
            if (FilterPrefs.sp != null) {
                FilterPrefs.sp.edit().putBoolean(key, true).apply();
            }
            applyBodyLevel(BodyLayout.this, level, false);
        }

        @Override
        public final void onLevelCommitted(int level) {
            applyBodyLevel(BodyLayout.this, level, true);
            updateBottomToolState();

            final String uuid = UUID.randomUUID().toString();
            SettingsStore.CameraPrefs.INSTANCE.setString("sys_decorate_face_uuid", uuid);
            SettingsStore.CameraPrefs.INSTANCE.setString("sys_decorate_face_uuid_from", "reshape_option");

            if (adapter != null) {
                adapter.notifyDataSetChanged();
                String adjustTypeString = adapter.getItemName(adapter.mCurrentPosition);
                String thinBody = FuCore.mContext.getString(R.string.thin_body);// 瘦身
                // Matching is by localized display name, so the adapter's item names must equal
                // these string resources; the first match returns, and a name matching none stores
                // nothing.
                if (thinBody.equals(adjustTypeString)) {
                    BodyEffectManager.baseDefault = Integer.toString(level);
                    return;
                }
                String smallHead = FuCore.mContext.getString(R.string.small_head);// 小头
                if (smallHead.equals(adjustTypeString)) {
                    BodyEffectManager.smallHeadDefault = Integer.toString(level);
                    return;
                }
                String longeLeg = FuCore.mContext.getString(R.string.long_leg);// 大长腿
                if (longeLeg.equals(adjustTypeString)) {
                    BodyEffectManager.longLegDefault = Integer.toString(level);
                    return;
                }
                String thinLeg = FuCore.mContext.getString(R.string.thin_leg);// 美腿
                if (thinLeg.equals(adjustTypeString)) {
                    BodyEffectManager.thinLegDefault = Integer.toString(level);
                    return;
                }
                String thinWaist = FuCore.mContext.getString(R.string.thin_waist);// 瘦腰
                if (thinWaist.equals(adjustTypeString)) {
                    BodyEffectManager.thinWaistDefault = Integer.toString(level);
                    return;
                }
                String bigBreast = FuCore.mContext.getString(R.string.big_breast);// 大胸
                if (bigBreast.equals(adjustTypeString)) {
                    BodyEffectManager.bigBreastDefault = Integer.toString(level);
                    return;
                }
                String bigHip = FuCore.mContext.getString(R.string.big_hip);// 大胯
                if (bigHip.equals(adjustTypeString)) {
                    BodyEffectManager.bigHipDefault = Integer.toString(level);
                    return;
                }
                String thinArm = FuCore.mContext.getString(R.string.thin_arm);// 瘦手臂部
                if (thinArm.equals(adjustTypeString)) {
                    BodyEffectManager.thinArmDefault = Integer.toString(level);
                    return;
                }
                String swanNeck = FuCore.mContext.getString(R.string.swan_neck);// 天鹅颈部
                if (swanNeck.equals(adjustTypeString)) {
                    BodyEffectManager.swanNeckDefault = Integer.toString(level);
                }
            }
        }

        @Override
        public final void onTouchHandled() { }
    }

    final class ContrastTouchListener implements OnTouchListener {
        private ContrastTouchListener() { }

        @Override
        public final boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("enter_from", GlobalConfig.primaryMode ? "camera" : "edit_page");
                if (!GlobalConfig.primaryMode) {
                    // In non-primary mode, type is "pic" when GlobalConfig.code equals 1001 and
                    // "video" otherwise.
                    map.put("type", GlobalConfig.code == 1001 ? "pic" : "video");
                } else {
                    map.put("type", "unknown");
                }
                StatsReporter.reportEvent("click_special_effect_body_contrast", map);
                compareLayout.setAlpha(0.5F);
                effectPaths.clear();

                LongSparseArray<FilterInfo> selectedEffects = FilterDataCenter.getInstance().state.infoMap();
                // With no selected effects the press returns before turning face mode off, but UP
                // or CANCEL still turns it on.
                if (selectedEffects == null || selectedEffects.size() == 0) {
                    return true;
                }
                for (int i = 0; i < selectedEffects.size(); i++) {
                    FilterInfo effectInfo = selectedEffects.valueAt(i);
                    if (effectInfo == null ) {
                        continue;
                    }
                    if (!"filter".equals(effectInfo.getCategory()) && !"skin".equals(effectInfo.getCategory())) {
                        effectPaths.add(effectInfo.getUnzipPath());
                    }
                }
                FilterDataCenter.getInstance();
                FilterDataCenter.getInstance().notifyFaceModeChanged(false);
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                // Release or cancel restores face mode and full opacity, whatever happened on the
                // press.
                FilterDataCenter.getInstance().notifyFaceModeChanged(true);
                compareLayout.setAlpha(1.0F);
            }
            return true;
        }
    }
}
