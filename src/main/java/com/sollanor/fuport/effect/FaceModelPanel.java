/*
 * Drives a face-effect adjustment panel. applyEffect resets the per-effect state and builds up to
 * two tabs: distortion from a reshape key, and filter or makeup from the effect's JSON bar config.
 * It then sets the tab icons, titles and the percent bar, and decides whether the bar, the
 * text-sticker decorate bar or the business-sticker callback is shown. Tab clicks go through
 * TabClickListener, which cross-fades the buttons and fades the bar in or out together with any
 * animator a sticker callback supplies. Bar changes are routed by the selected tab type to
 * levelListener or FilterStrengthManager and stored per key, either in SharedPreferences when
 * GlobalConfig.primaryMode is set or in a static map that every new panel clears.
 */
package com.sollanor.fuport.effect;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sollanor.fuport.common.appstate.FuCore;
import com.sollanor.fuport.common.bitmap.GlobalConfig;
import com.sollanor.fuport.common.effectstg.EffectInfo;
import com.sollanor.fuport.common.effectstg.EffectItem;
import com.sollanor.fuport.common.events.HideSettingContentEvent;
import com.sollanor.fuport.common.events.HideSettingRatioEvent;
import com.sollanor.fuport.common.events.ShowFSEntranceEvent;
import com.sollanor.fuport.common.filter.FilterStrengthManager;
import com.sollanor.fuport.effect.db.FaceModelLevelStorage;
import com.sollanor.fuport.effect.sharetoken.ShareTokenHandler;
import com.sollanor.fuport.libeffect.R;
import com.sollanor.fuport.uimodule.anim.EaseInterpolators;
import com.sollanor.fuport.uimodule.view.AdjustPercentBar;
import com.sollanor.fuport.uimodule.view.EffectsButton;
import com.lemon.faceu.openglfilter.gpuimage.config.SectionInfo;
import com.lemon.ltcommon.extension.DrawableExtensions;
import com.lemon.ltui.animation.AnimatorCallbacks;
import com.lm.components.thread.event.EventBus;
import com.lm.components.utils.DisplayUtils;

import java.util.HashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.json.JSONArray;
import org.json.JSONException;

public final class FaceModelPanel {
    /**
     * Decorate bar tints: colorDim and colorBar are the resting text and icon backgrounds once the
     * text editor has been clicked, and colorAccent is used before that and at the end of a flash.
     */
    @ColorInt
    static final int colorDim = Color.parseColor("#7F000000");
    @ColorInt
    static final int colorBar = Color.parseColor("#BA303333");
    @ColorInt
    static final int colorAccent = Color.parseColor("#ff5a84");

    View rootView;
    private RelativeLayout adjustContainer;

    public ImageView previewImage;
    /**
     * The two tab buttons, indexed like tabTypes and TabClickListener.tabIndex; the selected one
     * is drawn at alpha 1 and the other at 0.5.
     */
    public EffectsButton[] effectButtons = new EffectsButton[2];
    public AdjustPercentBar adjustBar;
    private View decorateBarContainer;
    TextView decorateText;
    ImageView decorateIcon;

    /**
     * Index into tabTypes of the selected tab; applyEffect resets it to 0, and parseTabs may set
     * it to 1.
     */
    int currentIndex = 0;
    /**
     * Number of filled slots in tabTypes, from 0 to 2; applyEffect resets only this count, not the
     * array entries.
     */
    private int tabCount = 0;
    // distortion filter makeup
    public String[] tabTypes = new String[2];
    /**
     * Filter chosen through selectFilter. When null, filter levels are read and stored per
     * effectId under FaceModelFilter instead of going through FilterStrengthManager. applyEffect
     * clears it for each effect.
     */
    EffectItem currentFilter;
    /**
     * Kept so that a new tab switch can cancel a cross-fade that is still running.
     */
    AnimatorSet switchAnimatorSet;

    private boolean panelVisible;

    // 隐藏控制面板
    public void hidePanel() {
        // Only applyEffect makes adjustContainer visible again.
        panelVisible = false;
        adjustContainer.setVisibility(View.GONE);
    }

    /**
     * Taken from the effect near the end of applyEffect; business behaviour also needs
     * businessCallback set and reporting an active sticker (see isBusinessActive).
     */
    private boolean businessSticker;
    boolean textSticker;

    BusinessStickerCallback businessCallback;
    TextStickerCallback textStickerCallback;

    /**
     * Key for makeup and unselected-filter levels (as String.valueOf(effectId)) and the id passed
     * to onTextEdit.
     */
    long effectId = EffectInfo.DEFAULT_EFFECT_ID;
    /**
     * Preference key for the distortion level; when empty there is no distortion tab and
     * getReshapePercent returns Integer.MIN_VALUE.
     */
    String reshapeKey;
    String defaultText;
    int textLimit;
    /**
     * Chooses the distortion icon and title: 1 and 2 have their own pair, and any other value uses
     * the default pair.
     */
    private int faceModeIcon = 0;

    /**
     * Host hooks for text stickers. The two factories return optional animators for the decorate
     * views, which TabClickListener plays alongside the bar fade: createHideAnimator runs when the
     * bar opens and createShowAnimator when it closes. The host reports the decorate bar's
     * visibility back through the Function1.
     */
    public interface TextStickerCallback {
        void onTextEdit(long effectId, String defaultText, int textLimited);

        @Nullable
        Animator createHideAnimator(@NonNull View effectToggle, @NonNull View adjustBar, @Nullable Function1<Boolean, Unit> panelAnim);

        @Nullable
        Animator createShowAnimator(@NonNull View effectToggle, @NonNull View adjustBar, @Nullable Function1<Boolean, Unit> panelAnim);
    }

    /**
     * Swaps the icon background for the visible or hidden drawable, then tints it again because
     * setBackground drops the earlier tint. It returns early without a context, since the
     * drawables come from its resources. The tint is skipped while the flash runs, because
     * ColorUpdateListener repaints every frame.
     */
    private void updateDecorateBar(boolean visible) {
        if (FuCore.mContext == null) return;

        if (visible) {
            decorateIcon.setBackground(FuCore.mContext.getResources().getDrawable(R.drawable.bg_effect_decorate_bar_left));
        } else{
            decorateIcon.setBackground(FuCore.mContext.getResources().getDrawable(R.drawable.bg_effect_decorate_bar));
        }
        if (decorateAnimator != null && decorateAnimator.isRunning()) {
            return;
        }
        if (isTextEditorClicked()) {
            tintBackground(decorateText, colorDim);
            tintBackground(decorateIcon, colorBar);
        } else {
            tintBackground(decorateText, colorAccent);
            tintBackground(decorateIcon, colorAccent);
        }
    }

    /**
     * Click handler for one tab button; applyEffect creates a new instance per button for each
     * effect.
     */
    final class TabClickListener implements EffectsButton.EffectButtonClickListener {
        private AnimatorSet panelAnimSet;

        /**
         * Passed to the text-sticker animator factories; the Boolean it receives goes to
         * updateDecorateBar as the decorate bar's visibility.
         */
        private final Function1<Boolean, Unit> panelAnimCallback = new Function1<Boolean, Unit>() {
            @Override
            public Unit invoke(Boolean visible) {
                updateDecorateBar(visible);
                return null;
            }
        };

        private int tabIndex;

        TabClickListener(@IntRange(from = 0, to = 1) int tabIndex) {
            this.tabIndex = tabIndex;
        }

        @Override
        public final void onClick2() {
            // Clicking another tab switches to it and opens the bar if hidden. Clicking the
            // selected tab toggles the bar, but only for business or text stickers; for plain
            // effects a repeat click only resets the range and sends the hide events.
            if (currentIndex != tabIndex) {
                switchEffectsButton(currentIndex, tabIndex);
                // Integer.MIN_VALUE is getPercentFor's marker for an unknown tab type, and it is
                // shown as 100.
                int percent = getPercentFor(tabTypes[tabIndex]);
                if (percent == Integer.MIN_VALUE) {
                    percent = 100;
                }
                String title = getTabTitle(tabTypes[tabIndex]);
                adjustBar.showLevelWithText(percent, title);
                currentIndex = tabIndex;

                // On a switch the bar is opened only if hidden. For a text sticker the decorate
                // views hide as the bar shows, and for an active business sticker the sticker-show
                // animator runs. Otherwise panelAnim stays null and only the bar fades.
                if (adjustBar.getVisibility() == View.GONE) {
                    Animator panelAnim = null;
                    if (textSticker) {
                        panelAnim = textStickerCallback.createHideAnimator(decorateIcon, decorateText, panelAnimCallback);
                    } else if (isBusinessActive()) {
                        panelAnim = businessCallback.createStickerShowAnimator();
                    }
                    fadeInPanel(panelAnim);
                }
            } else if (isBusinessActive()) {
                if (adjustBar.getVisibility() == View.GONE) {
                    fadeInPanel(businessCallback.createStickerShowAnimator());
                } else {
                    fadeOutPanel(businessCallback.createStickerHideAnimator());
                }
            } else if (textSticker) {
                if (adjustBar.getVisibility() == View.GONE) {
                    fadeInPanel(textStickerCallback.createHideAnimator(decorateIcon, decorateText, panelAnimCallback));
                } else {
                    fadeOutPanel(textStickerCallback.createShowAnimator(decorateIcon, decorateText, panelAnimCallback));
                }
            }
            // Runs after every branch, so the bar's range always follows the tab now selected.
            setAdjustBarDefaultPoint(tabIndex);
            // Closes the other settings views on every tab click.
            EventBus.INSTANCE.dispatch(new HideSettingContentEvent());
            EventBus.INSTANCE.dispatch(new HideSettingRatioEvent());
        }

        /**
         * Any earlier fade set is cancelled before a new one is built, so two fades never drive
         * the bar's alpha at once.
         */
        private void fadeInPanel(@Nullable Animator panelAnim) {
            if (panelAnimSet != null) {
                panelAnimSet.cancel();
            }
            ValueAnimator barAnim = null;
            // Only a hidden bar is faded in: it is made visible at alpha 0, and the fade waits 80
            // + 240 = 320 ms and lasts 200 ms, running from 320 ms to 520 ms after start.
            if (adjustBar.getVisibility() == View.GONE) {
                adjustBar.setVisibility(View.VISIBLE);
                adjustBar.setAlpha(0);
                barAnim = ObjectAnimator.ofFloat(adjustBar, View.ALPHA, 0f, 1f).setDuration(200);
                barAnim.setStartDelay(80 + 240);
                barAnim.setInterpolator(EaseInterpolators.easeInOutSoft());
            }
            panelAnimSet = new AnimatorSet();
            // Must follow the assignment above, because playAnimations adds to the panelAnimSet
            // field.
            playAnimations(barAnim, panelAnim);
            Function1<Animator, Unit> onEnd = new Function1<Animator, Unit>() {
                @Override
                public Unit invoke(Animator animator) {
                    // onEnd is passed to AnimatorCallbacks twice and sets full opacity, so the bar
                    // is left opaque whatever the alpha fade reached.
                    adjustBar.setAlpha(1f);
                    return null;
                }
            };
            panelAnimSet.addListener(new AnimatorCallbacks(null, onEnd, onEnd, null));
            panelAnimSet.start();
        }

        private void fadeOutPanel(@Nullable Animator panelAnim) {
            if (panelAnimSet != null) {
                panelAnimSet.cancel();
            }
            ValueAnimator barAnim = null;
            // Only a visible bar gets an alpha fade. onEnd then restores alpha 1 and sets GONE, so
            // the next fade-in finds a hidden bar and starts it from 0.
            if (adjustBar.getVisibility() == View.VISIBLE) {
                barAnim = ObjectAnimator.ofFloat(adjustBar, View.ALPHA, 1f, 0f).setDuration(200);
                barAnim.setInterpolator(EaseInterpolators.easeInOutSoft());
            }
            panelAnimSet = new AnimatorSet();
            playAnimations(barAnim, panelAnim);
            Function1<Animator, Unit> onEnd = new Function1<Animator, Unit>() {
                @Override
                public Unit invoke(Animator animator) {
                    adjustBar.setAlpha(1f);
                    adjustBar.setVisibility(View.GONE);
                    return null;
                }
            };
            panelAnimSet.addListener(new AnimatorCallbacks(null, onEnd, onEnd, null));
            panelAnimSet.start();
        }

        /**
         * AnimatorSet.play returns null for a null animator, so without a bar fade the host
         * animator is played alone. If both are null the set stays empty and ends as soon as it
         * starts.
         */
        private void playAnimations(@Nullable ValueAnimator barAnim, @Nullable Animator panelAnim) {
            AnimatorSet.Builder builder = panelAnimSet.play(barAnim);
            if (panelAnim != null) {
                if (builder == null) {
                    panelAnimSet.play(panelAnim);
                } else {
                    builder.with(panelAnim);
                }
            }
        }
    }

    // <editor-fold desc="Business Sticker">
    public final boolean isBusinessActive() {
        // True only when the effect is a business sticker, a callback is set and the callback
        // reports the sticker as active; the callback is asked on every call.
        return businessSticker && businessCallback != null && businessCallback.isStickerActive();
    }
    /**
     * Host hooks for business stickers: applyEffect calls onStickerHide while one is active, and
     * TabClickListener plays the show and hide animators alongside the bar fades.
     */
    public interface BusinessStickerCallback {
        boolean isStickerActive();
        void onStickerHide();
        @Nullable
        Animator createStickerShowAnimator();
        @Nullable
        Animator createStickerHideAnimator();
    }
    // </editor-fold>

    AdjustPercentBar.LevelChangeListener levelChangeListener = new AdjustPercentBar.LevelChangeListener() {
        @Override
        public void onTouchHandled() {
            // Touching the bar forces it fully opaque, whatever alpha a fade left.
            adjustBar.setAlpha(1f);
        }
        @Override
        public void onLevelChanged(int percent) {
            // Routes the new percent by the selected tab's type and stores it; an empty slot is
            // ignored.
            String tabType = tabTypes[currentIndex];
            if (TextUtils.isEmpty(tabType)) {
                return;
            }
            switch (tabType) {
                // Each type calls a different levelListener method; distortion is stored under
                // reshapeKey and makeup under the effect id.
                case "distortion":
                    levelListener.onIndexSelected(percent);
                    savePercent("FaceModelReshape", reshapeKey, percent);
                    break;
                case "makeup":
                    levelListener.onIndexRemoved(percent);
                    savePercent("FaceModelMakeup", String.valueOf(effectId), percent);
                    break;
                case "filter":
                    // Without a selected filter the level belongs to the effect and is stored per
                    // effect id. With one, it goes live to FilterStrengthManager (except for
                    // effectID 10000) and is saved only on commit.
                    if (currentFilter == null) {
                        levelListener.onIndexChanged(percent);
                        savePercent("FaceModelFilter", String.valueOf(effectId), percent);
                    } else if (currentFilter.effectID != 10000) {
                        FilterStrengthManager.getInstance().changeLevel(percent);
                    }
                    break;
                default:
                    break;
            }
        }
        @Override
        public void onLevelCommitted(int percent) {
            // Only a selected filter's strength is saved on commit; the other types are already
            // stored on each change.
            if ("filter".equals(tabTypes[currentIndex]) && currentFilter != null) {
                FilterStrengthManager.getInstance().saveStrength(percent);
            }
        }
    };

    /**
     * Must be set before the bar is moved on a distortion, makeup or unselected-filter tab,
     * because onLevelChanged calls it with no null check.
     */
    LevelListener levelListener;

    // Levels kept in memory when they are not persisted to SharedPreferences
    private static HashMap<String, Integer> memoryPrefs = new HashMap<>();

    /**
     * Also picks the _b or _w icon set in getTabIcon and is passed to setUpUiColor; readPercent
     * and savePercent test only primaryMode.
     */
    public static boolean usesSharedPrefs() {
        return GlobalConfig.primaryMode && GlobalConfig.isEnabled();
    }

    /**
     * In primary mode this reads the named preference file under key. Otherwise it reads
     * memoryPrefs under name + "/" + key, for example FaceModelMakeup/42 for effect 42. defValue
     * covers a missing context or a missing entry.
     */
    private static int readPercent(String name, String key, int defValue) {
        if (GlobalConfig.primaryMode) {
            if (FuCore.mContext == null) { return defValue; }
            SharedPreferences prefs = FuCore.mContext.getSharedPreferences(name, Context.MODE_PRIVATE);
            return prefs.getInt(key, defValue);
        } else {
            if (memoryPrefs.get(name + "/" + key) == null) { return defValue; }
            return memoryPrefs.get(name + "/" + key);
        }
    }
    /**
     * Mirrors readPercent. Primary mode writes asynchronously with apply and skips quietly without
     * a context; otherwise the value stays in memoryPrefs until a new panel is constructed.
     */
    static void savePercent(String name, String key, int value) {
        if (GlobalConfig.primaryMode) {
            SharedPreferences prefs = getPrefs(name);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt(key, value);
                editor.apply();
            }
        } else {
            memoryPrefs.put(name + "/" + key, value);
        }
    }

    /**
     * Null before FuCore.mContext is set, and callers treat that as nothing stored.
     */
    @Nullable
    static SharedPreferences getPrefs(String name) {
        if (FuCore.mContext == null) { return null; }
        return FuCore.mContext.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Returns the current level for a tab type. Distortion comes from getReshapePercent, makeup
     * and unselected filter come from storage with default 100, and a selected filter comes from
     * FilterStrengthManager by its id and type. Any other type gives Integer.MIN_VALUE.
     */
    final int getPercentFor(@NonNull String effectType) {
        switch (effectType) {
            case "distortion":
                return getReshapePercent(reshapeKey, false);
            case "makeup":
                return readPercent("FaceModelMakeup", String.valueOf(effectId), 100);
            case "filter":
                if (currentFilter == null) {
                    return readPercent("FaceModelFilter", String.valueOf(effectId), 100);
                } else {
                    return FilterStrengthManager.getInstance().get(String.valueOf(currentFilter.effectID), currentFilter.type);
                }
            default:
                return Integer.MIN_VALUE;
        }
    }

    /**
     * Distortion passes 80 as the third range argument and every other type passes 100.
     */
    final void setAdjustBarDefaultPoint(int index) {
        if ("distortion".equals(tabTypes[index])) {
            adjustBar.setValueRange(100, 0, 80, true);
        } else {
            adjustBar.setValueRange(100, 0, 100, true);
        }
    }

    /**
     * Only the selected tab's percent reaches the bar; for the other index the lookup has no
     * effect.
     */
    private void applyButtonPercent(int index) {
        int percent = getPercentFor(tabTypes[index]);
        if (percent != Integer.MIN_VALUE) {
            if (index == currentIndex) {
                adjustBar.setPercent(percent);
            }
        }
    }

    /**
     * Appends filter and makeup entries from the JSON after any distortion tab and skips other
     * strings, so no more than two slots are ever filled.
     */
    private void parseTabs(@NonNull JSONArray adjustBarTabs) throws JSONException {
        int jsonLen = adjustBarTabs.length();
        // With distortion already in slot 0, only the first filter or makeup is taken, and it
        // becomes selected only if it is JSON entry 0. For example ["makeup"] gives [distortion,
        // makeup] selected at 1, while ["x","filter"] gives [distortion, filter] with distortion
        // selected.
        if (tabCount == 1) {
            for (int i = 0; i < jsonLen; i++) {
                String tabType = adjustBarTabs.getString(i);
                if (!tabType.equals("filter") && !tabType.equals("makeup")) continue;
                tabTypes[tabCount++] = tabType;
                if (i == 0) currentIndex = tabCount-1;
                break;
            }
        } else {
          // Without distortion, up to two matching entries are taken in JSON order;
          // ["filter","makeup"] keeps that order with index 0 selected.
          for (int i = 0; i < jsonLen; i++) {
              String tabType = adjustBarTabs.getString(i);
              if (tabType.equals("filter") || tabType.equals("makeup")) {
                  tabTypes[tabCount++] = tabType;
              }
              if (tabCount == 2) { break; }
          }
        }
        // makeup always takes the second slot and stays selected
        if (tabCount == 2 && "makeup".equals(tabTypes[0])) {
            // For example [makeup, filter] becomes [filter, makeup] with index 1 selected.
            tabTypes[0] = tabTypes[1];
            tabTypes[1] = "makeup";
            currentIndex = 1;
        }
    }
    /**
     * An empty type gives 0 (no resource). Distortion and any unknown type share the
     * faceModeIcon-based icon.
     */
    @DrawableRes
    public final int getTabIcon(String tabType) {
        if (TextUtils.isEmpty(tabType)) { return 0; }
        boolean isPrimaryStyle = usesSharedPrefs();
        switch (tabType) {
            case "distortion":
            default:
                switch (faceModeIcon) {
                    case 1:
                        return isPrimaryStyle ?
                                R.drawable.panel_ic_cat_b :
                                R.drawable.panel_ic_cat_w;
                    case 2:
                        return isPrimaryStyle ?
                                R.drawable.panel_ic_rise_b :
                                R.drawable.panel_ic_rise_w;
                    default:
                        return isPrimaryStyle ?
                                R.drawable.panel_ic_variant_b :
                                R.drawable.panel_ic_variant_w;
                }
            case "filter":
                return isPrimaryStyle ?
                        R.drawable.panel_ic_filter_b :
                        R.drawable.panel_ic_filter_w;
            case "makeup":
                return isPrimaryStyle ?
                        R.drawable.panel_ic_beauty_b :
                        R.drawable.panel_ic_beauty_w;
        }
    }

    /**
     * Uses the same type mapping as getTabIcon but resolves strings through FuCore.mContext with
     * no null check, so the context must already be set.
     */
    @NonNull
    final String getTabTitle(@NonNull String tabType) {
        switch (tabType) {
            case "distortion":
            default:
                switch (faceModeIcon) {
                    case 1:
                        return FuCore.mContext.getString(R.string.str_big_face);
                    case 2:
                        return FuCore.mContext.getString(R.string.str_rise_leg);
                    default:
                        return FuCore.mContext.getString(R.string.str_beautify);
                }
            case "filter":
                return FuCore.mContext.getString(R.string.str_normal_filter);
            case "makeup":
                return FuCore.mContext.getString(R.string.face_model_bar_make_up);
        }
    }

    /**
     * Dims the old tab from 1 to 0.5 and brightens the new one from 0.5 to 1 over 200 ms, the same
     * alphas applyEffect sets for the two cases.
     */
    private void switchEffectsButton(int from, int to) {
        if (switchAnimatorSet != null) {
            switchAnimatorSet.cancel();
        }
        ObjectAnimator fromButton = ObjectAnimator.ofFloat(effectButtons[from], View.ALPHA, 1f, 0.5f);
        fromButton.setInterpolator(EaseInterpolators.easeInStrong());
        ObjectAnimator toButton = ObjectAnimator.ofFloat(effectButtons[to], View.ALPHA, 0.5f, 1f);
        toButton.setInterpolator(EaseInterpolators.easeOutSoft());
        switchAnimatorSet = new AnimatorSet();
        switchAnimatorSet.setDuration(200);
        switchAnimatorSet.playTogether(fromButton, toButton);
        switchAnimatorSet.start();
    }

    /**
     * Ignored unless the filter tab is selected. The id is narrowed to int for EffectItem, and the
     * bar update is posted to the view's message queue instead of running inline.
     */
    public final void selectFilter(long effectId) {
        if (!"filter".equals(tabTypes[currentIndex])) return;
        currentFilter = new EffectItem();
        currentFilter.effectID = (int) effectId;

        adjustBar.post(new Runnable() {
            @Override
            public void run() {
                adjustBar.setPercent(getPercentFor("filter"));
            }
        });
    }

    /**
     * Re-reads the selected tab's level; empty slots and unknown types leave the bar unchanged.
     */
    public final void refreshPercent() {
        String tabType = tabTypes[currentIndex];
        if (!TextUtils.isEmpty(tabType)) {
            int percent = getPercentFor(tabType);
            if (percent != Integer.MIN_VALUE) {
                adjustBar.setPercent(percent);
            }
        }
    }

    /**
     * Returns the measured height once the bar is laid out; with no bar, or a height still 0, it
     * falls back to 78 dp in pixels.
     */
    public final int getBarHeight() {
        if (adjustBar != null && adjustBar.getHeight() != 0) {
            return adjustBar.getHeight();
        }
        return DisplayUtils.dpToPx(78F);
    }

    /**
     * rootView must contain every id looked up here. The bar starts with the distortion range
     * (80).
     */
    public FaceModelPanel(View rootView) {
        this.rootView = rootView;
        this.adjustContainer = rootView.findViewById(R.id.rl_adjust_container);
        this.effectButtons[0] = rootView.findViewById(R.id.iv_face_model_icon_1);
        this.effectButtons[1] = rootView.findViewById(R.id.iv_face_model_icon_2);

        this.adjustBar = rootView.findViewById(R.id.lv_face_model_adjustor);
        this.adjustBar.setTextInCenter(true);
        this.adjustBar.setValueRange(100, 0, 80, true);
        this.adjustBar.setOnLevelChangeListener(levelChangeListener);
        this.adjustBar.setTag(R.id.is_opacity, Boolean.TRUE);
        this.adjustBar.setTag(R.id.is_in_anim, Boolean.FALSE);

        decorateBarContainer = rootView.findViewById(R.id.fl_effect_decorate_bar_container);
        decorateText = rootView.findViewById(R.id.tv_effect_decorate_bar_text);
        decorateIcon = rootView.findViewById(R.id.iv_effect_decorate_bar_icon);
        decorateText.setText(R.string.text_sticker_edit);
        decorateIcon.setImageResource(R.drawable.panel_ic_text_w);

        if (isTextEditorClicked()) {
            tintBackground(decorateText, colorDim);
            tintBackground(decorateIcon, colorBar);
        } else {
            tintBackground(decorateText, colorAccent);
            tintBackground(decorateIcon, colorAccent);
        }
        decorateBarContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records the click so later text stickers start dim and skip the flash; nothing
                // is recorded without a context.
                SharedPreferences prefs = getPrefs("otherFaceModelSettings");
                if (prefs != null) {
                    prefs.edit().putBoolean("textEditorClicked", true).apply();
                }

                // The flash is stopped before the dim tint is set, so a queued or running flash
                // cannot repaint the accent afterwards.
                cancelDecorateAnim();
                tintBackground(decorateText, colorDim);
                tintBackground(decorateIcon, colorBar);
                if (textStickerCallback != null) {
                    textStickerCallback.onTextEdit(effectId, defaultText, textLimit);
                }
                EventBus.INSTANCE.dispatch(new HideSettingContentEvent());
                EventBus.INSTANCE.dispatch(new HideSettingRatioEvent());
            }
        });
        // memoryPrefs is static, so creating any panel discards every in-memory level, including
        // those of earlier panels.
        memoryPrefs.clear();
    }
    /**
     * Tints whatever background is current, so it must be called again after any setBackground.
     */
    static void tintBackground(View view, @ColorInt int tintColor) {
        Drawable background = view.getBackground();
        view.setBackground(DrawableExtensions.tint(background, tintColor));
    }

    // <editor-fold desc="Decorate Bar">
    Animator decorateAnimator;
    // Flashes the decorate bar from its dim colors to the accent color
    private final Runnable decorateBarFlash = new Runnable() {
        @Override
        public void run() {
            // ofObject here is the inherited ValueAnimator factory with no target. The text runs
            // from colorDim and the icon from colorBar, both to colorAccent, over 250 ms in
            // parallel, and ColorUpdateListener applies each frame.
            ValueAnimator colorAnim = ObjectAnimator.ofObject(
                    new ArgbEvaluator(), colorDim, colorAccent
            ).setDuration(250);
            colorAnim.addUpdateListener(new ColorUpdateListener(decorateText));
            colorAnim.addListener(new ColorAnimListener(decorateText, colorDim));

            ValueAnimator colorAnim2 = ObjectAnimator.ofObject(
                    new ArgbEvaluator(), colorBar, colorAccent
            ).setDuration(250);
            colorAnim2.addUpdateListener(new ColorUpdateListener(decorateIcon));
            colorAnim2.addListener(new ColorAnimListener(decorateIcon, colorBar));

            AnimatorSet animSet = new AnimatorSet();
            animSet.playTogether(colorAnim, colorAnim2);
            animSet.start();
            // Kept so that updateDecorateBar skips re-tinting while the flash runs and
            // cancelDecorateAnim can stop it.
            decorateAnimator = animSet;
        }
    };
    /**
     * Stops a flash still waiting in decorateText's queue from postDelayed as well as one already
     * animating.
     */
    final void cancelDecorateAnim() {
        decorateText.removeCallbacks(decorateBarFlash);
        if (decorateAnimator != null) {
            decorateAnimator.cancel();
        }
    }

    /**
     * Applies each animated ARGB value as the view's background tint.
     */
    final class ColorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        private final View mView;

        ColorUpdateListener(@NonNull View view) {
            this.mView = view;
        }

        @Override
        public final void onAnimationUpdate(ValueAnimator animator) {
            @ColorInt int color = (Integer) animator.getAnimatedValue();
            tintBackground(mView, color);
        }
    }
    /**
     * onAnimationEnd tints to colorAccent and onAnimationCancel to restoreColor; both callers of
     * cancelDecorateAnim set the dim tints themselves right after.
     */
    final class ColorAnimListener implements Animator.AnimatorListener {
        private final View mView;
        @ColorInt
        private final int restoreColor;

        ColorAnimListener(@NonNull View view, @ColorInt int restoreColor) {
            this.mView = view;
            this.restoreColor = restoreColor;
        }

        @Override
        public final void onAnimationEnd(Animator animation) {
            tintBackground(mView, colorAccent);
        }

        @Override
        public final void onAnimationCancel(Animator animation) {
            tintBackground(mView, restoreColor);
        }

        @Override
        public final void onAnimationRepeat(Animator animation) { }
        @Override
        public final void onAnimationStart(Animator animation) { }
    }
    // </editor-fold>

    ShareTokenHandler shareTokenHandler;
    // The share button and its switch, which EffectManagerLayout looks up and keeps here.
    boolean shareEffectEnabled;
    ImageView shareEffectView;

    /**
     * In primary mode, with maxValue false and nothing stored, readPercent returns
     * Integer.MIN_VALUE and the level comes from FaceModelLevelStorage with 80 passed. With
     * maxValue true the default is 200, so a missing entry returns 200 without asking storage.
     * Outside primary mode the result is the in-memory value, or else 200 or 0.
     */
    public static int getReshapePercent(String key, boolean maxValue) {
        if (TextUtils.isEmpty(key)) return Integer.MIN_VALUE;
        if (GlobalConfig.primaryMode) {
            int max = maxValue ? 200 : Integer.MIN_VALUE;
            int val = readPercent("FaceModelReshape", key, max);
            // nothing saved yet: fall back to the stored level
            if (val == Integer.MIN_VALUE) {
                val = FaceModelLevelStorage.Holder.instance.getLevel(key, maxValue ? 200 : 80);
            }
            return val;
        }
        if (! ( memoryPrefs.get("FaceModelReshape/" + key) == null)) {
            return memoryPrefs.get("FaceModelReshape/" + key);
        }
        return maxValue ? 200 : 0;
    }

    SectionInfo gpuFilter;

    /**
     * False without a context, so the accent tints and the first-show flash apply until a context
     * exists.
     */
    private static boolean isTextEditorClicked() {
        SharedPreferences prefs = getPrefs("otherFaceModelSettings");
        return prefs != null && prefs.getBoolean("textEditorClicked", false);
    }

    /**
     * Integer.MIN_VALUE unless one of the first tabCount slots is a filter tab. Otherwise it
     * returns the stored level for id, with a default of 200 when maxValue and 100 otherwise;
     * FilterStrengthManager is never consulted.
     */
    public final int getFilterPercent(long id, boolean maxValue) {
        boolean filterEnable = false;
        for (int i = 0; i < tabCount; i++) {
            if ("filter".equals(tabTypes[i])) {
                filterEnable = true;
                break;
            }
        }
        if (!filterEnable) return Integer.MIN_VALUE;

        int percent = maxValue ? 200 : 100;

        return readPercent("FaceModelFilter", String.valueOf(id), percent);
    }

    /**
     * Same as getFilterPercent for makeup: Integer.MIN_VALUE without a makeup tab, else the stored
     * level with a default of 200 or 100.
     */
    public final int getMakeupPercent(long id, boolean maxValue) {
        boolean makeupEnable = false;
        for (int i = 0; i < tabCount; i++) {
            if ("makeup".equals(tabTypes[i])) {
                makeupEnable = true;
                break;
            }
        }
        if (!makeupEnable) return Integer.MIN_VALUE;

        int percent = maxValue ? 200 : 100;

        return readPercent("FaceModelMakeup", String.valueOf(id), percent);
    }

    /**
     * Decides whether applyEffect shows previewImage again; applyEffect never hides it.
     */
    boolean previewVisible = false;

    /**
     * The first visibility step reads businessSticker and textSticker before they are reassigned
     * further down, so it reflects the previous effect; the block after their update settles the
     * final visibility.
     */
    public final void applyEffect(@NonNull EffectInfo effect, String reshape) {
        this.panelVisible = true;
        effectButtons[0].setVisibility(View.VISIBLE);
        if (isBusinessActive() || textSticker) {
            if (!textSticker) {
                adjustBar.setVisibility(View.VISIBLE);
                adjustBar.setAlpha(1f);
            }
        } else {
            adjustBar.setVisibility(View.GONE);
        }
        adjustContainer.setVisibility(View.VISIBLE);
        if (previewImage != null && previewVisible) {
            previewImage.setVisibility(View.VISIBLE);
        }

        Log.i("FaceModelPanel", "onEffectChange: getEffectType=" + effect.getEffectType());
        Log.i("FaceModelPanel", "onEffectChange: getType=" + effect.getType());
        Log.i("FaceModelPanel", "onEffectChange: getTagType" + effect.getTagType());
        Log.i("FaceModelPanel", "onEffectChange: getNodeType" + effect.getNodeType());

        for (Long group : effect.getGroupList()) {
            Log.i("FaceModelPanel", "onEffectChange: group" + " " + group);
        }
        // Must be set before the tabs are built, because getTabIcon, getTabTitle and getPercentFor
        // read these fields together with reshapeKey and currentFilter.
        effectId = effect.getEffectId();
        defaultText = effect.defaultText;
        textLimit = effect.getTextLimited();
        faceModeIcon = effect.getFaceModeIcon();

        reshapeKey = reshape;
        currentFilter = null;
        tabCount = 0;
        currentIndex = 0;

        // A non-empty reshape key always takes slot 0 as the distortion tab.
        if (!TextUtils.isEmpty(reshape)) {
            tabTypes[tabCount] = "distortion";
            tabCount++;
        }

        String barTabConf = effect.getAdjustBarConfig();
        if (!TextUtils.isEmpty(barTabConf)) {
            try {
                JSONArray jsonArray = new JSONArray(barTabConf);
                parseTabs(jsonArray);
            } catch (JSONException ignore) {
                // On malformed JSON, tabs added before the error stay. The container is hidden
                // only if none were found, and the else branch below then hides the buttons and
                // bar as well.
                if (tabCount == 0) {
                    hidePanel();
                }
            }
        }

        // Listeners and icons are rebuilt for each effect, and a percent is pushed only for the
        // selected tab.
        if (tabCount > 0) {
            effectButtons[0].setOnClickEffectButtonListener(new TabClickListener(0));
            effectButtons[0].setBackgroundResource(getTabIcon(tabTypes[0]));
            applyButtonPercent(0); // 更新效果强度

            if (tabCount > 1) {
                effectButtons[1].setOnClickEffectButtonListener(new TabClickListener(1));
                effectButtons[1].setBackgroundResource(getTabIcon(tabTypes[1]));
                applyButtonPercent(1);
                effectButtons[0].setVisibility(View.VISIBLE);
                effectButtons[1].setVisibility(View.VISIBLE);
                // With two tabs the bar's left margin becomes 44 dp; with one tab it is reset to
                // 0.
                ViewGroup.MarginLayoutParams adjustParams = (ViewGroup.MarginLayoutParams) adjustBar.getLayoutParams();
                adjustParams.leftMargin = DisplayUtils.dpToPx(44f);
                adjustBar.setLayoutParams(adjustParams);
                if (currentIndex == 0) {
                    effectButtons[0].setAlpha(1f);
                    effectButtons[1].setAlpha(0.5f);
                } else {
                    effectButtons[0].setAlpha(0.5f);
                    effectButtons[1]. setAlpha(1f);
                }
            } else {
                effectButtons[0].setVisibility(View.VISIBLE);
                effectButtons[1].setVisibility(View.GONE);
                effectButtons[0].setAlpha(1f);
                ViewGroup.MarginLayoutParams adjustParams = (ViewGroup.MarginLayoutParams) adjustBar.getLayoutParams();
                adjustParams.leftMargin = 0;
                adjustBar.setLayoutParams(adjustParams);
            }

            // The bar's range, title and colour scheme follow the selected tab.
            setAdjustBarDefaultPoint(currentIndex);
            adjustBar.setLevelAdjustBarTitle(getTabTitle(tabTypes[currentIndex]));
            adjustBar.setUpUiColor(usesSharedPrefs());
        } else {
            effectButtons[0].setVisibility(View.GONE);
            effectButtons[1].setVisibility(View.GONE);
            adjustBar.setVisibility(View.GONE);
        }
        businessSticker = effect.isBusinessSticker();
        textSticker = effect.getTextSticker();
        // For a text sticker the bar stays hidden and the decorate bar is shown with dim tints.
        // Any pending or running flash is cancelled first, and a new one is posted for 1000 ms
        // later only while the editor has never been clicked.
        if (textSticker) {
            cancelDecorateAnim();
            adjustBar.setVisibility(View.GONE);
            decorateBarContainer.setVisibility(View.VISIBLE);
            decorateText.setVisibility(View.VISIBLE);
            updateDecorateBar(true);
            tintBackground(decorateText, colorDim);
            tintBackground(decorateIcon, colorBar);
            if (!isTextEditorClicked()) {
                decorateText.postDelayed(decorateBarFlash, 1000);
            }
        } else {
            decorateBarContainer.setVisibility(View.GONE);
            // An active business sticker keeps the bar hidden, tells the host to hide the sticker
            // and sends ShowFSEntranceEvent(false); the return skips the plain-effect step.
            if (isBusinessActive()) {
                adjustBar.setVisibility(View.GONE);
                businessCallback.onStickerHide();
                EventBus.INSTANCE.dispatch(new ShowFSEntranceEvent(false));
                return;
            }

            // A plain effect with tabs shows the bar and sends ShowFSEntranceEvent(true); with no
            // tabs no event is sent.
            if (tabCount > 0) {
                adjustBar.setVisibility(View.VISIBLE);
                EventBus.INSTANCE.dispatch(new ShowFSEntranceEvent(true));
            }
        }
    }

    /**
     * Forwards share clicks to shareTokenHandler with argument 0 and does nothing while no handler
     * is set; being static, it reaches the panel through its own field.
     */
    static final class ShareClickListener implements View.OnClickListener {
        final FaceModelPanel panel;

        ShareClickListener(FaceModelPanel panel) {
            this.panel = panel;
        }

        @Override
        public final void onClick(View v) {
            if (panel.shareTokenHandler != null) {
                panel.shareTokenHandler.onShareClicked(0);
            }
        }
    }
}
