/*
 * Shows a percent slider that adjusts one or two strengths for the current filter, "filter" and
 * optionally "makeup", each with an icon button to switch between them. setupAdjustBarForFilter
 * reads the filter's slider config into adjustTypes and typeCount, then restores the saved level
 * of the selected type. The bar's level callbacks write that level through FilterStrengthManager.
 * Button clicks crossfade the two icons, call selectType and post a SubFilterChangeEvent. The
 * inner-mutex flag, read from EffectStateCache or EffectStateStore depending on FilterDataCenter's
 * isMainSet, can disable the makeup button and force the selection back to "filter" through
 * refreshButtons.
 */
package com.sollanor.fuport.filter.filterpanel;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.DrawableRes;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sollanor.fuport.common.effectstg.FilterInfo;
import com.sollanor.fuport.common.events.SubFilterChangeEvent;
import com.sollanor.fuport.common.filter.FilterStrengthManager;
import com.sollanor.fuport.datareport.manager.StatsReporter;
import com.sollanor.fuport.filter.db.room.entity.FilterLabelInfo;
import com.sollanor.fuport.filter.data.data.FilterDataCenter;
import com.sollanor.fuport.libfilter.R;
import com.sollanor.fuport.uimodule.anim.EaseInterpolators;
import com.sollanor.fuport.uimodule.view.AdjustPercentBar;
import com.sollanor.fuport.uimodule.view.EffectsButton;
import com.lemon.faceu.plugin.camera.middleware.EffectStateCache;
import com.lemon.faceu.plugin.camera.middleware.EffectStateStore;
import com.lemon.faceu.plugin.camera.middleware.MutexListener;
import com.lm.components.thread.event.EventBus;
import com.lm.components.utils.DisplayUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class FilterAdjustPercentBar extends FrameLayout {

    private final int defaultFilterPercent = 80;
    private final int maxPercent = 100;
    private AdjustPercentBar adjustBar;
    /**
     * Holds the same two views as firstButton and secondButton, so code can address a button by
     * its type index.
     */
    EffectsButton[] levelButtons = new EffectsButton[2];
    private EffectsButton firstButton;
    private EffectsButton secondButton;

    // 当前调整的 index
    int selectedIndex = 0;
    // 最大支持的调节 index [0,1]
    int typeCount = 0;
    /**
     * Holds "filter" or "makeup" in slider-config order; setupAdjustBarForFilter resets both slots
     * to "", and they stay null until it first runs.
     */
    String[] adjustTypes = new String[2];

    AdjustCallback adjustCallback;

    FilterInfo mFilterInfo;

    /**
     * Kept so a new button crossfade can cancel one still running.
     */
    AnimatorSet barAnimator;

    private boolean darkUi;

    /**
     * Bound to the main looper, so the mutex callback's button refresh runs on the UI thread.
     */
    Handler mUiHandler;

    // refreshes the buttons on the main thread once an inner mutex is reported
    MutexListener cameraListener = new MutexListener() {
        @Override
        public void onMutexChanged(boolean mutex) {
            // Only a change to mutex on triggers a refresh; turning it off re-enables the makeup
            // button at the next refreshButtons call, such as the next setup.
            if (mutex) {
                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshButtons();
                    }
                });
            }
        }
    };

    // level 回调
    AdjustPercentBar.LevelChangeListener levelChangeListener = new AdjustPercentBar.LevelChangeListener() {
        @Override
        public void onTouchHandled() {

        }

        @Override
        public void onLevelChanged(int level) {
            // Applies each intermediate level live, and onLevelCommitted persists only the final
            // one.
            FilterStrengthManager.getInstance().changeLevel(level);
            if (adjustCallback != null) {
                adjustCallback.onLevelApplied();
            }
        }

        @Override
        public void onLevelCommitted(int level) {
            FilterStrengthManager.getInstance().saveStrength(level);
        }
    };

    public FilterAdjustPercentBar(@NonNull Context context) {
        this(context, null);
    }

    public FilterAdjustPercentBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FilterAdjustPercentBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        View view = LayoutInflater.from(context).inflate(R.layout.layout_filter_adjust_bar, this);

        mUiHandler = new Handler(Looper.getMainLooper());

        firstButton = view.findViewById(R.id.iv_face_model_icon_1);
        levelButtons[0] = firstButton;
        secondButton = view.findViewById(R.id.iv_face_model_icon_2);
        levelButtons[1] = secondButton;

        adjustBar = view.findViewById(R.id.filter_model_adjustor);
        adjustBar.setOnLevelChangeListener(levelChangeListener);

        // Sets an initial 0..100 range; setAdjustBarDefaultPoint later replaces it per type.
        adjustBar.setValueRange(maxPercent, 0, maxPercent, true);


        // The listener goes into whichever store matches isMainSet; onDetachedFromWindow removes
        // it from the store chosen by the same test.
        if (FilterDataCenter.getInstance().state.isMainSet) {
            EffectStateCache.mutexListeners.add(cameraListener);
        } else {
            EffectStateStore.mutexListeners.add(cameraListener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (FilterDataCenter.getInstance().state.isMainSet) {
            EffectStateCache.mutexListeners.remove(cameraListener);
        } else {
            EffectStateStore.mutexListeners.remove(cameraListener);
        }
    }

    /**
     * Keeps at most two recognised entries in array order and ignores every other string, so
     * ["makeup","x","filter"] gives adjustTypes = {makeup, filter} and typeCount 2. The caller
     * must reset typeCount to 0 first, because it is used as the write index.
     */
    private void parseAdjustTypes(JSONArray arr) throws JSONException {
        int len = arr.length();
        for (int index = 0; index < len; index++) {

            String type = arr.getString(index);
            if (type.equals("filter") || type.equals("makeup")) {
                adjustTypes[typeCount] = type;
                typeCount++;
            }

            if (this.typeCount == 2) {
                break;
            }
        }
    }

    /**
     * Loads the stored level for the type, but moves the bar only when that type is the selected
     * one. For a non-selected index it has no visible effect.
     */
    private void restoreAdjustPercent(int typeIndex) {
        String type = adjustTypes[typeIndex];
        int defaultLevel = getDefaultLevel(type);
        int level = getFilterLevel(type, defaultLevel);

        if (level != Integer.MIN_VALUE) {
            if (typeIndex == selectedIndex) {
                adjustBar.setPercent(level);
            }
        }
    }

    /**
     * The makeup strength is stored under the resource id with "filter_makeup" appended, so id 123
     * gives the key "123filter_makeup". An empty type gives 0, and an unrecognised type gives the
     * Integer.MIN_VALUE sentinel.
     */
    private int getFilterLevel(String type, int defaultValue) {
        if (TextUtils.isEmpty(type)) {
            return 0;
        }

        int level = Integer.MIN_VALUE;
        if (type.equals("filter")) {
            level = FilterStrengthManager.getInstance().getStrengthOrDefault(String.valueOf(mFilterInfo.getResourceId()), mFilterInfo.getDetailType(), defaultValue);
        } else if (type.equals("makeup")) {
            level = FilterStrengthManager.getInstance().getStrengthOrDefault(String.valueOf(mFilterInfo.getResourceId()) + "filter_makeup", mFilterInfo.getDetailType(), defaultValue);
        }

        return level;
    }


    /**
     * Gives 80 for "filter" and 100 for every other type.
     */
    private static int getDefaultLevel(String type) {
        return "filter".equals(type) ? 80 : ("makeup".equals(type) ? 100 : 100);
    }

    /**
     * The third argument follows getDefaultLevel: 80 for "filter", 100 for any other type.
     */
    private void setAdjustBarDefaultPoint(int index) {
        String type = adjustTypes[index];

        if ("filter".equals(type)) {
            adjustBar.setValueRange(100, 0, 80, true);
        } else {
            adjustBar.setValueRange(100, 0, 100, true);
        }

    }

    private
    @DrawableRes
    int getTypeIcon(String type) {
        if (TextUtils.isEmpty(type)) {
            return 0;
        }

        switch (type) {
            case "filter":
                return darkUi ? R.drawable.panel_ic_filter_b : R.drawable.panel_ic_filter_w;
            case "makeup":
                return darkUi ? R.drawable.panel_ic_beauty_b : R.drawable.panel_ic_beauty_w;
            default:
                return darkUi ? R.drawable.panel_ic_filter_b : R.drawable.panel_ic_filter_w;
        }
    }

    /**
     * The second icon is updated only when two types are configured, because the second button is
     * hidden otherwise.
     */
    public final void applyUiTheme(boolean darkUi) {
        this.darkUi = darkUi;

        adjustBar.setUpUiColor(darkUi);

        firstButton.setBackgroundResource(getTypeIcon(adjustTypes[0]));
        if (this.typeCount > 1) {
            secondButton.setBackgroundResource(getTypeIcon(adjustTypes[1]));
        }
    }

    public void setupAdjustBarForFilter(FilterInfo filterInfo) {

        // This runs before mFilterInfo is replaced, so it works from the types parsed for the
        // previous filter.
        refreshButtons();

        // 这种情况是support 为空，或者 support 只有一个类型，filter type
        int supportCount = (filterInfo != null && !TextUtils.isEmpty(filterInfo.getSliderConfig()) ? filterInfo.getSliderConfig().split(",").length : 0);

        // For the same filter with at most one type, nothing needs re-parsing, and the bar only
        // reloads the selected type's level.
        if (mFilterInfo != null && filterInfo != null && mFilterInfo.getResourceId() == filterInfo.getResourceId() && supportCount <= 1) {
            restoreAdjustPercent(selectedIndex);
            return;
        }


        if (filterInfo == null) {
            return;
        }

        // filterInfo 变更了，或者（supportCount > 1 && 但是 filterInfo 没变）
        this.mFilterInfo = filterInfo;

        // 解析
        typeCount = 0;
        selectedIndex = 0;
        adjustTypes[0] = "";
        adjustTypes[1] = "";
        String sliderConfig = this.mFilterInfo.getSliderConfig();
        if (!TextUtils.isEmpty(sliderConfig)) {
            try {
                JSONArray arr = new JSONArray(sliderConfig);
                parseAdjustTypes(arr);
            } catch (JSONException e) {
                // Malformed JSON falls back to a single "filter" slider, the same as an empty
                // config.
                typeCount = 1;
                adjustTypes[0] = "filter";
            }
        } else {
            typeCount = 1;
            adjustTypes[0] = "filter";
        }

        // A valid array with no recognised type leaves typeCount at 0, and the buttons and bar are
        // left as they were.
        if (this.typeCount <= 0) {
            return;
        }


        firstButton.setOnClickEffectButtonListener(new EffectButtonClickListener(0));
        firstButton.setBackgroundResource(getTypeIcon(adjustTypes[0]));
        restoreAdjustPercent(0);
        if (this.typeCount > 1) {
            boolean innerMutex = FilterDataCenter.getInstance().state.isMainSet ? EffectStateCache.innerMutex : EffectStateStore.innerMutex;
            // While the inner mutex is on, the second button gets no click listener.
            secondButton.setOnClickEffectButtonListener(innerMutex ? null : new EffectButtonClickListener(1));

            // 有两个 Button 的时候 两个都可见
            secondButton.setBackgroundResource(getTypeIcon(adjustTypes[1]));
            restoreAdjustPercent(1);
            levelButtons[0].setVisibility(VISIBLE);
            levelButtons[1].setVisibility(VISIBLE);

            // With two buttons, the bar's left margin is 44dp. The single-button branch resets it
            // to 0.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) adjustBar.getLayoutParams();
            params.leftMargin = DisplayUtils.dpToPx(44f);
            adjustBar.setLayoutParams(params);

            // selectedIndex was reset to 0 above, so this always takes the first branch here.
            if (selectedIndex == 0) {
                levelButtons[0].setAlpha(1f);
                levelButtons[1].setAlpha(0.5f);
            } else {
                levelButtons[0].setAlpha(0.5f);
                levelButtons[1].setAlpha(1f);
            }

        } else if (this.typeCount == 1) {
            levelButtons[0].setVisibility(VISIBLE);
            levelButtons[1].setVisibility(GONE);
            levelButtons[0].setAlpha(1f);

            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) adjustBar.getLayoutParams();
            params.leftMargin = 0;
            adjustBar.setLayoutParams(params);
        }

        // Applies the range for the selected type. The final refreshButtons then acts on the newly
        // parsed types and may switch away from makeup if the mutex is on.
        setAdjustBarDefaultPoint(selectedIndex);

        refreshButtons();

    }

    public void setFilterAdjustListener(AdjustCallback adjustCallback) {
        this.adjustCallback = adjustCallback;
    }



    final class EffectButtonClickListener implements EffectsButton.EffectButtonClickListener {

        private int typeIndex;

        /**
         * The index is the slot in adjustTypes and levelButtons that this button selects.
         */
        EffectButtonClickListener(@IntRange(from = 0, to = 1) int index) {
            typeIndex = index;
        }

        @Override
        public void onClick2() {
            // A click on the already selected button does nothing.
            if (selectedIndex != typeIndex) {

                int otherIndex = selectedIndex;

                // Cancels any running crossfade so two animations don't drive the same alpha at
                // once.
                if (barAnimator != null) {
                    barAnimator.cancel();
                }

                ObjectAnimator objAnimDis = ObjectAnimator.ofFloat(levelButtons[otherIndex], "alpha", 1.0f, 0.5f);
                objAnimDis.setInterpolator(EaseInterpolators.easeInStrong());

                ObjectAnimator objAnimSelect = ObjectAnimator.ofFloat(levelButtons[typeIndex], "alpha", 0.5f, 1.0f);
                objAnimSelect.setInterpolator(EaseInterpolators.easeOutSoft());

                barAnimator = new AnimatorSet();
                barAnimator.setDuration(200);
                barAnimator.playTogether(objAnimDis, objAnimSelect);
                barAnimator.start();


                // Must run before reportOnTypeClick, which reads selectedIndex to pick the event
                // name.
                selectType(typeIndex);

                reportOnTypeClick();
            }
        }
    }

    // 切换类型
    final void selectType(int index) {
        String type = adjustTypes[index];
        // Falls back to 100 when the lookup yields the sentinel. The bar shows the level before
        // selectedIndex changes, and the range reset comes last.
        int level = getFilterLevel(type, getDefaultLevel(type));

        if (level == Integer.MIN_VALUE) {
            level = maxPercent;
        }
        adjustBar.showLevelWithText(level, "");
        selectedIndex = index;


        if (adjustBar.getVisibility() == GONE) {
            adjustBar.setVisibility(View.VISIBLE);
        }

        postFilterEvent(index);

        setAdjustBarDefaultPoint(index);
    }

    public final void refreshButtons() {

        // Picks the mutex flag from the same store the listener was registered with.
        boolean innerMutex = FilterDataCenter.getInstance().state.isMainSet ? EffectStateCache.innerMutex : EffectStateStore.innerMutex;

        int makeupIndex = indexOfType("makeup");
        if (makeupIndex >= 0) {
            final EffectsButton button = levelButtons[makeupIndex];
            if (button != null) {
                // Keeps the makeup button clickable only while the mutex is off.
                button.setOnClickEffectButtonListener(innerMutex ? null : new EffectButtonClickListener(makeupIndex));
            }
        }

        // If makeup is selected while the mutex is on, filter is forced as the selection. Makeup
        // is dimmed to 0.3, below the normal 0.5 of an unselected button.
        if (makeupIndex == selectedIndex && innerMutex) {
            int filterIndex = indexOfType("filter");
            if (filterIndex >= 0) {
                levelButtons[filterIndex].setAlpha(1f);
                levelButtons[makeupIndex].setAlpha(0.3f);
                selectType(filterIndex);
            }

        }

    }

    public interface AdjustCallback {

        void onLevelApplied();

        FilterLabelInfo getLabelInfo();
    }

    /**
     * Scans both slots and returns -1 when the type is absent; null slots simply don't match.
     */
    private int indexOfType(String type) {
        for (int i = 0, c = adjustTypes.length; i < c; i++) {
            if (type.equals(adjustTypes[i])) {
                return i;
            }
        }
        return -1;
    }

    private void postFilterEvent(int index) {
        if (mFilterInfo != null) {
            SubFilterChangeEvent subFilterChangeEvent = new SubFilterChangeEvent();
            subFilterChangeEvent.category = mFilterInfo.getCategory();
            subFilterChangeEvent.subId = mFilterInfo.getResourceId();
            subFilterChangeEvent.filterId = mFilterInfo.getVersion();
            subFilterChangeEvent.path = mFilterInfo.getUnzipPath();
            subFilterChangeEvent.type = mFilterInfo.getDetailType();

            String type = adjustTypes[index];

            // The level is 101 when the type is "makeup" and 5 for anything else. The event is
            // skipped entirely before any filter has been set up.
            if (!"filter".equals(type) && "makeup".equals(type)) {
                subFilterChangeEvent.filterLevel = 101;
            } else {
                subFilterChangeEvent.filterLevel = 5;
            }

            EventBus.INSTANCE.post(subFilterChangeEvent);
        }
    }

    public final void postCurrentEvent() {
        postFilterEvent(selectedIndex);
    }

    /**
     * With requireDefault the fallback passed is 200, otherwise 100. It returns null when no
     * makeup slider exists or the lookup yields the sentinel.
     */
    public final Integer getMakeupLevel(boolean requireDefault) {
        int makeupIndex = indexOfType("makeup");
        if (makeupIndex >= 0) {
            int level = getFilterLevel("makeup", (requireDefault ? 200 : 100));
            if (level == Integer.MIN_VALUE) {
                return null;
            }
            return level;
        }

        return null;
    }

    private void reportOnTypeClick() {

        // Reports only when two types exist, which is the only case where a type click can occur.
        if (typeCount > 1) {
            FilterLabelInfo labelInfo = adjustCallback != null ? adjustCallback.getLabelInfo() : null;
            Map<String, String> paramsMap = new HashMap<>();
            paramsMap.put("filter_category", labelInfo == null ? "" : labelInfo.getRemarkName());
            paramsMap.put("filter_category_id", labelInfo == null ? "" : String.valueOf(labelInfo.getLabelId()));
            paramsMap.put("filter", mFilterInfo.getName());
            paramsMap.put("filter_id", String.valueOf(mFilterInfo.getResourceId()));

            String type = adjustTypes[selectedIndex];

            String eventName = "";
            if (type.equals("filter")) {
                eventName = "click_special_complexion_filter_button";
            } else if (type.equals("makeup")) {
                eventName = "click_special_complexion_makeup_button";
            }

            StatsReporter.reportEvent(eventName, paramsMap);
        }
    }
}
