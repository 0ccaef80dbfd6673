/*
 * Drives a small effect-adjust panel with up to two type buttons, one percent bar and a
 * text-sticker decorate bar. bindEffect reads an EffectInfo and fills effectTypes: "distortion"
 * comes first when a reshape key is given, then "filter" or "makeup" entries parsed from a JSON
 * array. It then wires an EffectButtonHandler to each button and sets the bar's range, title and
 * percent for the selected type. Dragging the bar goes through levelChangeListener, which routes
 * the level by effectTypes[selectedIndex] to the LevelListener and to saveLevel, or to
 * FilterStrengthManager when currentEffect is set. Levels live in SharedPreferences when
 * GlobalConfig.primaryMode is on, and otherwise in the static memoryValues map, which each new
 * panel clears. setLevelListener must run before the bar is dragged for distortion, makeup or
 * filter without currentEffect, because those paths call levelListener directly.
 */
package com.sollanor.fuport.effect.storypanel;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.TextUtils;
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
import com.sollanor.fuport.effect.LevelListener;
import com.sollanor.fuport.effect.db.FaceModelLevelStorage;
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

public final class StoryEffectPanel {

    /**
     * Resting tint for the decorate text once the text editor has been clicked, and the start
     * color of its pulse.
     */
    @ColorInt
    static final int dimColor = Color.parseColor("#7F000000");
    /**
     * Resting tint for the decorate icon once the text editor has been clicked, and the start
     * color of its pulse.
     */
    @ColorInt
    static final int dimBarColor = Color.parseColor("#BA303333");
    /**
     * Highlight tint for both decorate views before the editor is clicked, and the end color of
     * the pulse.
     */
    @ColorInt
    static final int accentColor = Color.parseColor("#FF5A84");

    /**
     * Replaces the view's background with a tinted copy of whatever background it has now, so each
     * call re-tints the result of the previous call.
     */
    static void tintBackground(@NonNull View v, @ColorInt int color) {
        v.setBackground(DrawableExtensions.tint(v.getBackground(), color));
    }

    /**
     * Light theme needs both primaryMode and isEnabled(). It selects the "_b" icon variants and is
     * passed to setUpUiColor.
     */
    private static boolean isLightTheme() {
        return GlobalConfig.primaryMode && GlobalConfig.isEnabled();
    }

    /**
     * Stores levels in place of SharedPreferences when GlobalConfig.primaryMode is off. It is
     * static, so all panels share it, and each new panel clears it. Keys are the raw key without
     * the preference file name.
     */
    private static HashMap<String, Integer> memoryValues = new HashMap<>();

    /**
     * Applies each animated value as a background tint. colorCycleRunnable pairs it with an
     * ArgbEvaluator, so every value is a boxed int color.
     */
    final class ArgbUpdateListener implements ValueAnimator.AnimatorUpdateListener {

        private final View mView;

        ArgbUpdateListener(@NonNull View view) {
            mView = view;
        }

        @Override
        public final void onAnimationUpdate(ValueAnimator animation) {
            // The cast unboxes the Integer produced by the ArgbEvaluator; a non-Integer animator
            // would throw here.
            int color = (int) animation.getAnimatedValue();
            tintBackground(mView, color);
        }
    }

    /**
     * After a normal end the view stays at accentColor, the pulse's target. A cancel tints it with
     * restoreColor, which is the view's dim color in colorCycleRunnable.
     */
    final class ColorRestoreListener implements Animator.AnimatorListener {

        private final View mView;
        @ColorInt
        private final int restoreColor;

        ColorRestoreListener(@NonNull View view, @ColorInt int restoreColor) {
            mView = view;
            this.restoreColor = restoreColor;
        }

        @Override
        public final void onAnimationStart(Animator animation) {
        }

        @Override
        public final void onAnimationEnd(Animator animation) {
            tintBackground(mView, accentColor);
        }

        @Override
        public final void onAnimationCancel(Animator animation) {
            tintBackground(mView, restoreColor);
        }

        @Override
        public final void onAnimationRepeat(Animator animation) {
        }
    }

    /**
     * One handler per visible button. buttonIndex (0 or 1) indexes effectTypes and effectButtons
     * and is compared with selectedIndex to tell a switch from a repeat click.
     */
    final class EffectButtonHandler implements EffectsButton.EffectButtonClickListener {

        private int buttonIndex;

        EffectButtonHandler(@IntRange(from = 0L, to = 1L) int buttonIndex) {
            this.buttonIndex = buttonIndex;
        }

        /**
         * Adapts updateDecorateBar to a Kotlin Function1; returning null stands in for Unit.
         */
        private final Function1<Boolean, Unit> decorateBarCallback = new Function1<Boolean, Unit>() {
            @Override
            public final Unit invoke(Boolean left) {
                updateDecorateBar(left);
                return null;
            }
        };

        /**
         * A click on another button fades the buttons, loads that type's level, retitles the bar
         * and shows the bar if hidden. A repeat click only toggles the bar when the face model is
         * active or the effect is a text sticker; otherwise it changes nothing visible. Both paths
         * then reset the drag range and dispatch the hide events.
         */
        @Override
        public final void onClick2() {
            if (selectedIndex != buttonIndex) {
                switchEffectButton(selectedIndex, buttonIndex);

                // getAdjustPercent returns Integer.MIN_VALUE for an unknown type or for distortion
                // with an empty reshapeKey. The bar then shows 100; for example, reshapeKey ""
                // gives MIN_VALUE, which becomes curPercent 100.
                int tempAdjustPercent = getAdjustPercent(effectTypes[buttonIndex]);
                int curPercent = tempAdjustPercent == Integer.MIN_VALUE ? 100 : tempAdjustPercent;
                String title = getAdjustBarTitle(effectTypes[buttonIndex]);
                adjustBar.showLevelWithText(curPercent, title);
                // Updated only after the bar is relabelled; levelChangeListener reads
                // effectTypes[selectedIndex], so drags from now on apply to the new type.
                selectedIndex = buttonIndex;
                if (adjustBar.getVisibility() == View.GONE) {
                    // The face model is checked after textSticker here, but before it in the
                    // repeat-click branch. When neither applies, animateShow(null) still fades the
                    // bar in on its own.
                    Animator showAnimator = textSticker
                            ? stickerAnimations.getShowAnimator()
                            : (isFaceModelActive()
                            ? animationHost.getShowAnimator()
                            : null);
                    animateShow(showAnimator);
                }
            } else {
                // 再次点击当前按钮时切换调整条显隐
                if (isFaceModelActive()) {
                    if (adjustBar.getVisibility() == View.GONE) {
                        animateShow(animationHost.getShowAnimator());
                    } else {
                        animateHide(animationHost.getHideAnimator());
                    }
                } else if (textSticker) {
                    if (adjustBar.getVisibility() == View.GONE) {
                        animateShow(stickerAnimations.getShowAnimator());
                    } else {
                        animateHide(stickerAnimations.getHideAnimator());
                    }
                }
            }
            // Runs on every click, even when the selection did not change: distortion gets 80 as
            // the third range argument and every other type gets 100.
            setAdjustBarDefaultPoint(buttonIndex);
            // Both events go out after every click, whichever branch ran above.
            EventBus instance = EventBus.instance;
            HideSettingContentEvent event = new HideSettingContentEvent();
            instance.dispatch(event);
            EventBus instance2 = EventBus.instance;
            HideSettingRatioEvent event2 = new HideSettingRatioEvent();
            instance2.dispatch(event2);
        }

        /**
         * Cancels the previous show or hide set first, which runs that set's cleanup block. The
         * bar fades 1 to 0 over 200 ms only if it is VISIBLE; otherwise only the sticker animator
         * plays.
         */
        private void animateHide(@Nullable Animator hideAnimator) {
            if (switchAnimatorSet != null) {
                switchAnimatorSet.cancel();
            }
            ValueAnimator hideBarAlpha = null;
            if (adjustBar.getVisibility() == View.VISIBLE) {
                hideBarAlpha = ObjectAnimator.ofFloat(adjustBar, "alpha", new float[]{1.0F, 0.0F}).setDuration(200L);
                hideBarAlpha.setInterpolator(EaseInterpolators.easeInOutSoft());
            }
            switchAnimatorSet = new AnimatorSet();
            playSwitchAnimations(hideBarAlpha, hideAnimator);
            // Cleanup: alpha goes back to 1 and the bar becomes GONE, the state that onClick2 and
            // animateShow test to mean hidden.
            Function1<Animator, Unit> _block = new Function1<Animator, Unit>() {
                @Override
                public final Unit invoke(Animator it) {
                    adjustBar.setAlpha(1.0F);
                    adjustBar.setVisibility(View.GONE);
                    return null;
                }
            };
            switchAnimatorSet.addListener(new AnimatorCallbacks(null, _block, _block, null));
            switchAnimatorSet.start();
        }

        /**
         * The cancel must come before the visibility check. Cancelling a running hide runs its
         * block, which sets the bar GONE, so the code below makes it VISIBLE again and fades it in
         * from alpha 0.
         */
        private void animateShow(@Nullable Animator showAnimator) {
            if (switchAnimatorSet != null) {
                switchAnimatorSet.cancel();
            }
            ValueAnimator showBarAlpha = null;
            if (adjustBar.getVisibility() == View.GONE) {
                adjustBar.setVisibility(View.VISIBLE);
                adjustBar.setAlpha(0.0F);
                showBarAlpha = ObjectAnimator.ofFloat(adjustBar, "alpha", new float[]{0.0F, 1.0F}).setDuration(200L);
                // The fade begins 320 ms after any sticker animator started in the same set.
                showBarAlpha.setStartDelay(320L);
                showBarAlpha.setInterpolator(EaseInterpolators.easeInOutSoft());
            }
            switchAnimatorSet = new AnimatorSet();
            playSwitchAnimations(showBarAlpha, showAnimator);
            // Cleanup forces full opacity, so an interrupted fade does not leave the bar partly
            // transparent.
            Function1<Animator, Unit> _block = new Function1<Animator, Unit>() {
                @Override
                public final Unit invoke(Animator it) {
                    adjustBar.setAlpha(1.0F);
                    return null;
                }
            };
            switchAnimatorSet.addListener(new AnimatorCallbacks(null, _block, _block, null));
            switchAnimatorSet.start();
        }

        /**
         * AnimatorSet.play(null) returns null, so when there is no bar fade the sticker animator
         * is played alone. When both arguments are null the set stays empty.
         */
        private void playSwitchAnimations(@Nullable ValueAnimator showOrHideBar, @Nullable Animator showOrHideSticker) {
            AnimatorSet.Builder builder = switchAnimatorSet.play(showOrHideBar);
            if (showOrHideSticker != null) {
                if (builder == null) {
                    switchAnimatorSet.play(showOrHideSticker);
                } else {
                    builder.with(showOrHideSticker);
                }
            }
        }

        /**
         * Each button's handler owns its own set, so a set started from one button is not
         * cancelled by a click on the other.
         */
        private AnimatorSet switchAnimatorSet = null;
    }

    /**
     * When null, filter levels go through saveLevel and getStoredLevel keyed by effectId. When
     * set, they go through FilterStrengthManager keyed by its effectID and type. bindEffect resets
     * it to null.
     */
    public EffectItem currentEffect = null;

    private RelativeLayout adjustContainer;

    public AdjustPercentBar adjustBar;
    AnimatorSet buttonSwitchAnimator;
    /**
     * Parallel to effectTypes. Only the first effectCount entries are valid; later slots keep
     * values from an earlier bindEffect.
     */
    EffectsButton effectButtons[] = new EffectsButton[2];
    /**
     * Index into effectTypes of the type the bar edits. It is always below effectCount while
     * buttons are shown.
     */
    public int selectedIndex = 0;

    private int effectCount = 0;
    public String effectTypes[] = new String[2];
    private View decorateBarContainer;
    TextView decorateText;
    ImageView decorateIcon;
    /**
     * Its decimal string is the storage key for filter and makeup levels when currentEffect is
     * null.
     */
    long effectId = EffectInfo.DEFAULT_EFFECT_ID;
    private String defaultText;
    private int textLimit;
    /**
     * Values 1 and 2 pick specific distortion icons and titles; any other value picks the default
     * ones.
     */
    private int faceModeIcon = 0;
    /**
     * textSticker and businessSticker are reassigned near the end of bindEffect. Checks earlier in
     * that method therefore see the previous effect's values.
     */
    boolean textSticker;
    private boolean panelShown;
    private boolean businessSticker;
    /**
     * Storage key for the distortion level; an empty key means the panel has no distortion entry.
     */
    String reshapeKey;
    StickerAnimationProvider stickerAnimations;
    /**
     * The last pulse set started. updateDecorateBar leaves the tints alone while it runs, and
     * cancelColorAnimation stops it.
     */
    Animator decorateAnimator;
    /**
     * Optional. While it is null, isFaceModelActive is false.
     */
    AnimationHost animationHost;

    private SectionInfo supFilter;
    /**
     * Posted 1 s after binding a text sticker whose editor was never clicked. It animates both
     * decorate views from their dim colors to accentColor over 250 ms, together.
     */
    private final Runnable colorCycleRunnable = new Runnable() {
        @Override
        public final void run() {
            ValueAnimator textAnimator = ValueAnimator
                    .ofObject(new ArgbEvaluator(), new Object[]{dimColor, accentColor})
                    .setDuration(250L);
            textAnimator.addUpdateListener(new ArgbUpdateListener(decorateText));
            textAnimator.addListener(new ColorRestoreListener(decorateText, dimColor));

            ValueAnimator iconAnimator = ValueAnimator
                    .ofObject(new ArgbEvaluator(), new Object[]{dimBarColor, accentColor})
                    .setDuration(250L);
            iconAnimator.addUpdateListener(new ArgbUpdateListener(decorateIcon));
            iconAnimator.addListener(new ColorRestoreListener(decorateIcon, dimBarColor));

            AnimatorSet set = new AnimatorSet();
            set.playTogether(textAnimator, iconAnimator);
            set.start();
            // Kept so cancelColorAnimation can stop it and updateDecorateBar can see that it is
            // running.
            decorateAnimator = set;
        }
    };

    /**
     * Supplies the animators played with the bar fade for text stickers; either may be null, and
     * the bar then fades alone.
     */
    public interface StickerAnimationProvider {

        @Nullable
        Animator getHideAnimator();

        @Nullable
        Animator getShowAnimator();
    }

    /**
     * isActive, together with businessSticker, decides face-model mode, in which the bar is
     * toggled with these animators.
     */
    public interface AnimationHost {

        boolean isActive();

        @Nullable
        Animator getHideAnimator();

        @Nullable
        Animator getShowAnimator();
    }

    /**
     * Routes each bar change to the handler of the selected type.
     */
    AdjustPercentBar.LevelChangeListener levelChangeListener = new AdjustPercentBar.LevelChangeListener() {

        @Override
        public final void onLevelChanged(int level) {
            String effectType = effectTypes[selectedIndex];

            if (!TextUtils.isEmpty(effectType)) {
                int typeIndex = -1;
                // Matches by hashCode, then equals: 0 is distortion, 1 filter, 2 makeup. Any other
                // type leaves -1 and the level is ignored.
                switch (effectType.hashCode()) {
                    case -1558024035:
                        if (effectType.equals("distortion")) {
                            typeIndex = 0;
                            break;
                        }
                        break;
                    case -1274492040:
                        if (effectType.equals("filter")) {
                            typeIndex = 1;
                            break;
                        }
                        break;
                    case -1081519863:
                        if (effectType.equals("makeup")) {
                            typeIndex = 2;
                            break;
                        }
                        break;
                }

                switch (typeIndex) {
                    case 0:
                        // Distortion is reported through onIndexSelected and saved under
                        // reshapeKey in "Story_FaceModelReshape" on every change.
                        levelListener.onIndexSelected(level);
                        saveLevel("Story_FaceModelReshape", reshapeKey, level);
                        break;
                    case 1:
                        // Without currentEffect, the level is reported and saved per effectId.
                        // With currentEffect, an effectID of 10000 is skipped. Other IDs change
                        // FilterStrengthManager live, and onLevelCommitted persists the value.
                        if (currentEffect == null) {
                            levelListener.onIndexChanged(level);
                            saveLevel("Story_FaceModelFilter", String.valueOf(effectId), level);
                            break;
                        } else if (currentEffect.effectID != 10000) {
                            FilterStrengthManager instance = FilterStrengthManager.getInstance();
                            instance.changeLevel(level);
                            break;
                        }
                        break;
                    case 2:
                        // Makeup is reported through onIndexRemoved and saved per effectId in
                        // "Story_FaceModelMakeup".
                        levelListener.onIndexRemoved(level);
                        saveLevel("Story_FaceModelMakeup", String.valueOf(effectId), level);
                        break;
                    default:
                        break;
                }
            }
        }

        @Override
        public final void onTouchHandled() {
            // Forces full opacity on every handled touch, even in the middle of a fade.
            adjustBar.setAlpha(1.0F);
        }

        @Override
        public final void onLevelCommitted(int level) {
            // Only filter with a currentEffect needs a save on commit; the other paths already
            // saved on each onLevelChanged.
            if ("filter".equals(effectTypes[selectedIndex])) {
                if (currentEffect != null) {
                    FilterStrengthManager instance = FilterStrengthManager.getInstance();
                    instance.saveStrength(level);
                }
            }
        }
    };

    private LevelListener levelListener;

    /**
     * Looks up the panel's views, configures the bar starting with the distortion range, and tints
     * the decorate bar from the stored clicked flag.
     */
    public StoryEffectPanel(View panel) {
        this.adjustContainer = (RelativeLayout) panel.findViewById(R.id.rl_adjust_container);
        this.effectButtons[0] = (EffectsButton) panel.findViewById(R.id.iv_face_model_icon_1);
        this.effectButtons[1] = (EffectsButton) panel.findViewById(R.id.iv_face_model_icon_2);
        this.adjustBar = (AdjustPercentBar) panel.findViewById(R.id.lv_face_model_adjustor);
        this.adjustBar.setTextInCenter(true);
        // Same arguments as setAdjustBarDefaultPoint uses for distortion; bindEffect resets the
        // range for the selected type.
        this.adjustBar.setValueRange(100, 0, 80, true);
        this.adjustBar.setOnLevelChangeListener(this.levelChangeListener);
        this.adjustBar.setTag(R.id.is_opacity, true);
        this.adjustBar.setTag(R.id.is_in_anim, false);
        this.decorateBarContainer = panel.findViewById(R.id.fl_effect_decorate_bar_container);
        this.decorateText = (TextView) panel.findViewById(R.id.tv_effect_decorate_bar_text);
        this.decorateIcon = (ImageView) panel.findViewById(R.id.iv_effect_decorate_bar_icon);
        this.decorateText.setText(R.string.text_sticker_edit);
        this.decorateIcon.setImageResource(R.drawable.panel_ic_text_w);
        // The accent tint marks a text editor that has never been clicked; after the first click
        // both views stay dim.
        if (isTextEditorClicked()) {
            tintBackground(this.decorateText, dimColor);
            tintBackground(this.decorateIcon, dimBarColor);
        } else {
            tintBackground(this.decorateText, accentColor);
            tintBackground(this.decorateIcon, accentColor);
        }
        // Clicking the decorate bar records the clicked flag, stops any pulse, dims both views and
        // closes the setting panels.
        this.decorateBarContainer.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View it) {
                // getSp returns null without FuCore.mContext. The flag is then not stored, and
                // isTextEditorClicked keeps returning false.
                final SharedPreferences et = getSp("otherFaceModelSettings");
                if (et != null) {
                    et.edit().putBoolean("textEditorClicked", true).apply();
                }
                cancelColorAnimation();
                tintBackground(decorateText, dimColor);
                tintBackground(decorateIcon, dimBarColor);
                EventBus instance = EventBus.instance;
                HideSettingContentEvent event = new HideSettingContentEvent();
                instance.dispatch(event);
                EventBus instance2 = EventBus.instance;
                HideSettingRatioEvent event2 = new HideSettingRatioEvent();
                instance2.dispatch(event2);
            }
        });

        // In-memory levels saved through an earlier panel are lost once a new panel is built.
        memoryValues.clear();
    }

    public final void setLevelListener(LevelListener levelListener) {
        this.levelListener = levelListener;
    }

    /**
     * A face-model sticker needs businessSticker plus an active animationHost; a null
     * animationHost gives false.
     */
    final boolean isFaceModelActive() {
        return businessSticker && animationHost != null && animationHost.isActive();
    }

    /**
     * Rebuilds the panel for a new effect. Order matters: the bar is pre-hidden, then the types
     * are rebuilt, then buttons and bar are laid out, and only then are the sticker flags read and
     * the final visibility set.
     */
    public final void bindEffect(EffectInfo entity, String reshape) {
        panelShown = true;
        effectButtons[0].setVisibility(View.VISIBLE);
        // These checks use textSticker and businessSticker from the previous bind; a text sticker
        // leaves the bar's visibility unchanged here.
        if (!isFaceModelActive() && !textSticker) {
            adjustBar.setVisibility(View.GONE);
        } else if (!textSticker) {
            adjustBar.setVisibility(View.VISIBLE);
            adjustBar.setAlpha(1.0f);
        }
        adjustContainer.setVisibility(View.VISIBLE);
        effectId = entity.getEffectId();
        defaultText = entity.defaultText;
        textLimit = entity.getTextLimited();
        faceModeIcon = entity.getFaceModeIcon();
        reshapeKey = reshape;
        // Reset before the type list is rebuilt, so filter levels start out keyed by effectId.
        currentEffect = null;
        effectCount = 0;
        selectedIndex = 0;
        // Distortion always takes slot 0 when there is a reshape key, which makes
        // parseAdjustBarConfig accept at most one more entry.
        if (!TextUtils.isEmpty(reshape)) {
            effectTypes[effectCount] = "distortion";
            effectCount++;
        }
        String adjustBarConfig = entity.getAdjustBarConfig();
        // Example: reshape "k" and config ["makeup","filter"] give effectTypes [distortion,
        // makeup] with selectedIndex 1, because makeup was the array's first item.
        if (!TextUtils.isEmpty(adjustBarConfig)) {
            try {
                JSONArray config = new JSONArray(adjustBarConfig);
                parseAdjustBarConfig(config);
            } catch (JSONException e) {
                // Entries added before the parse error are kept. The container is hidden only when
                // nothing was collected.
                if (effectCount == 0) {
                    panelShown = false;
                    adjustContainer.setVisibility(View.GONE);
                }
            }
        }
        if (effectCount > 0) {
            effectButtons[0].setOnClickEffectButtonListener(new EffectButtonHandler(0));
            effectButtons[0].setBackgroundResource(getButtonIcon(effectTypes[0]));
            // applyPercent moves the bar only for selectedIndex, so with two entries just the
            // selected type sets the percent, whichever slot it is in.
            applyPercent(0);
            if (effectCount > 1) {
                effectButtons[1].setOnClickEffectButtonListener(new EffectButtonHandler(1));
                effectButtons[1].setBackgroundResource(getButtonIcon(effectTypes[1]));
                applyPercent(1);
                effectButtons[0].setVisibility(View.VISIBLE);
                effectButtons[1].setVisibility(View.VISIBLE);
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) adjustBar.getLayoutParams();
                // With two buttons the bar is shifted 44 dp right to clear the second button; with
                // one button the margin goes back to 0.
                layoutParams.leftMargin = DisplayUtils.dpToPx(44.0f);
                adjustBar.setLayoutParams(layoutParams);
                // Alphas 1.0 and 0.5 match the values switchEffectButton animates between.
                if (selectedIndex == 0) {
                    effectButtons[0].setAlpha(1.0f);
                    effectButtons[1].setAlpha(0.5f);
                } else {
                    effectButtons[0].setAlpha(0.5f);
                    effectButtons[1].setAlpha(1.0f);
                }
            } else {
                effectButtons[0].setVisibility(View.VISIBLE);
                effectButtons[1].setVisibility(View.GONE);
                effectButtons[0].setAlpha(1.0f);
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) adjustBar.getLayoutParams();
                layoutParams.leftMargin = 0;
                adjustBar.setLayoutParams(layoutParams);
            }
            // Range and title follow the selected type, which parsing may have set to 1.
            setAdjustBarDefaultPoint(selectedIndex);
            adjustBar.setLevelAdjustBarTitle(this.getAdjustBarTitle(effectTypes[selectedIndex]));
            adjustBar.setUpUiColor(isLightTheme());
        } else {
            // Nothing to adjust: both buttons and the bar are hidden, but the container stays
            // visible unless the parse failed.
            effectButtons[0].setVisibility(View.GONE);
            effectButtons[1].setVisibility(View.GONE);
            adjustBar.setVisibility(View.GONE);
        }
        businessSticker = entity.isBusinessSticker();
        textSticker = entity.getTextSticker();
        // A text sticker shows the decorate bar instead of the adjust bar. Any pending or running
        // pulse from an earlier bind is removed first, and a new pulse is scheduled 1 s later
        // unless the editor was already clicked.
        if (textSticker) {
            cancelColorAnimation();
            adjustBar.setVisibility(View.GONE);
            decorateBarContainer.setVisibility(View.VISIBLE);
            decorateText.setVisibility(View.VISIBLE);
            updateDecorateBar(true);
            tintBackground(decorateText, dimColor);
            tintBackground(decorateIcon, dimBarColor);
            if (!isTextEditorClicked()) {
                decorateText.postDelayed(colorCycleRunnable, 1000L);
            }
        } else {
            decorateBarContainer.setVisibility(View.GONE);
            // In face-model mode the bar starts hidden and ShowFSEntranceEvent(false) is sent.
            // Otherwise, when types exist, the bar shows and true is sent. With neither, no event
            // is sent.
            if (isFaceModelActive()) {
                adjustBar.setVisibility(View.GONE);
                EventBus instance = EventBus.instance;
                ShowFSEntranceEvent event = new ShowFSEntranceEvent(false);
                instance.dispatch(event);
            } else if (effectCount > 0) {
                adjustBar.setVisibility(View.VISIBLE);
                EventBus instance2 = EventBus.instance;
                ShowFSEntranceEvent event2 = new ShowFSEntranceEvent(true);
                instance2.dispatch(event2);
            }
        }
    }

    /**
     * Cancels the previous switch so two fades don't drive the same buttons. The old button fades
     * 1 to 0.5 and the new one 0.5 to 1, together over 200 ms.
     */
    final void switchEffectButton(int fromIndex, int toIndex) {
        if (buttonSwitchAnimator != null) {
            buttonSwitchAnimator.cancel();
        }
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(effectButtons[fromIndex], "alpha", new float[]{1.0F, 0.5F});
        fadeOut.setInterpolator(EaseInterpolators.easeInStrong());
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(effectButtons[toIndex], "alpha", new float[]{0.5F, 1.0F});
        fadeIn.setInterpolator(EaseInterpolators.easeOutSoft());
        buttonSwitchAnimator = new AnimatorSet();
        buttonSwitchAnimator.setDuration(200L);
        buttonSwitchAnimator.playTogether(fadeOut, fadeIn);
        buttonSwitchAnimator.start();
    }

    @DrawableRes
    private int getButtonIcon(String forType) {
        if (TextUtils.isEmpty(forType)) {
            return 0;
        }

        boolean light = isLightTheme();
        switch (forType.hashCode()) {
            case -1274492040:
                if (forType.equals("filter")) {
                    if (light) {
                        return R.drawable.panel_ic_filter_b;
                    } else {
                        return R.drawable.panel_ic_filter_w;
                    }
                }
                break;
            case -1081519863:
                if (forType.equals("makeup")) {
                    if (light) {
                        return R.drawable.panel_ic_beauty_b;
                    } else {
                        return R.drawable.panel_ic_beauty_w;
                    }
                }
                break;
        }

        // distortion and any other type use the face model icon
        int btnIcon;
        int faceModeIcon = this.faceModeIcon;
        switch (faceModeIcon) {
            case 1:
                if (light) {
                    btnIcon = R.drawable.panel_ic_cat_b;
                } else {
                    btnIcon = R.drawable.panel_ic_cat_w;
                }
                break;
            case 2:
                if (light) {
                    btnIcon = R.drawable.panel_ic_rise_b;
                } else {
                    btnIcon = R.drawable.panel_ic_rise_w;
                }
                break;
            default:
                if (light) {
                    btnIcon = R.drawable.panel_ic_variant_b;
                } else {
                    btnIcon = R.drawable.panel_ic_variant_w;
                }
                break;
        }

        return btnIcon;
    }

    @NonNull
    final String getAdjustBarTitle(String forType) {
        switch (forType.hashCode()) {
            case -1274492040:
                if (forType.equals("filter")) {
                    return FuCore.mContext.getString(R.string.str_normal_filter);
                }
                break;
            case -1081519863:
                if (forType.equals("makeup")) {
                    return FuCore.mContext.getString(R.string.face_model_bar_make_up);
                }
                break;
        }

        // distortion and any other type use the face model title
        String barTitle;
        int faceModeIcon = this.faceModeIcon;
        switch (faceModeIcon) {
            case 1:
                barTitle = FuCore.mContext.getString(R.string.str_big_face);
                break;
            case 2:
                barTitle = FuCore.mContext.getString(R.string.str_rise_leg);
                break;
            default:
                barTitle = FuCore.mContext.getString(R.string.str_beautify);
                break;
        }
        return barTitle;
    }

    /**
     * Returns false when there is no context, as well as when the flag was never stored.
     */
    private static boolean isTextEditorClicked() {
        final SharedPreferences et = getSp("otherFaceModelSettings");
        if (et == null) {
            return false;
        }
        return et.getBoolean("textEditorClicked", false);
    }

    /**
     * The left variant is chosen by the caller. Setting the background drops the earlier tint, so
     * it is re-applied unless a pulse is running, whose colors would otherwise be overwritten.
     */
    final void updateDecorateBar(boolean left) {
        if (FuCore.mContext == null) {
            return;
        }
        if (left) {
            decorateIcon.setBackground(FuCore.mContext.getResources().getDrawable(R.drawable.bg_effect_decorate_bar_left));
        } else {
            decorateIcon.setBackground(FuCore.mContext.getResources().getDrawable(R.drawable.bg_effect_decorate_bar));
        }
        if (decorateAnimator == null || !decorateAnimator.isRunning()) {
            if (isTextEditorClicked()) {
                tintBackground(decorateText, dimColor);
                tintBackground(decorateIcon, dimBarColor);
            } else {
                tintBackground(decorateText, accentColor);
                tintBackground(decorateIcon, accentColor);
            }
        }
    }

    /**
     * Removes a pending post of the pulse and cancels a running one; ColorRestoreListener then
     * tints the restore colors.
     */
    final void cancelColorAnimation() {
        decorateText.removeCallbacks(colorCycleRunnable);
        if (decorateAnimator != null) {
            decorateAnimator.cancel();
        }
    }

    /**
     * With distortion present (effectCount 1), only the first filter or makeup item is taken, and
     * it is selected only if it was item 0. For example, ["x","filter"] gives [distortion, filter]
     * with distortion still selected. Otherwise up to two matching items are taken in order,
     * duplicates included. Other strings are skipped.
     */
    private void parseAdjustBarConfig(JSONArray config) throws JSONException {
        int itemSize = config.length();
        if (effectCount == 1) {
            for (int i = 0; i < itemSize; i++) {
                String type = config.getString(i);
                if (type.equals("filter") || type.equals("makeup")) {
                    effectTypes[effectCount] = type;
                    effectCount++;
                    if (i == 0) {
                        selectedIndex = effectCount - 1;
                    }
                    break;
                }
            }
        } else {
            for (int i = 0; i < itemSize; i++) {
                String type = config.getString(i);
                if (type.equals("filter") || type.equals("makeup")) {
                    effectTypes[effectCount] = type;
                    effectCount++;
                }
                if (effectCount == 2) {
                    break;
                }
            }
        }

        // 人脸秀秀素材美妆放在右侧
        if (effectCount == 2 && "makeup".equals(effectTypes[0])) {
            effectTypes[0] = effectTypes[1];
            effectTypes[1] = "makeup";
            selectedIndex = 1;
        }
    }

    /**
     * 设置调整条拖动范围
     */
    final void setAdjustBarDefaultPoint(int index) {
        // index must be below effectCount; slots past it hold a stale type.
        if ("distortion".equals(effectTypes[index])) {
            adjustBar.setValueRange(100, 0, 80, true);
        } else {
            adjustBar.setValueRange(100, 0, 100, true);
        }
    }

    /**
     * 根据计算出的当前进度设置参数
     */
    private void applyPercent(int index) {
        int adjustPercent = getAdjustPercent(effectTypes[index]);
        // Integer.MIN_VALUE means no level is known, so the bar keeps its current percent.
        if (adjustPercent != Integer.MIN_VALUE && index == selectedIndex) {
            adjustBar.setPercent(adjustPercent);
        }
    }

    /**
     * Distortion uses getReshapeLevel without max: Integer.MIN_VALUE for an empty key, stored or
     * 80 in primaryMode, and memory or 0 otherwise. Filter and makeup default to 100. Unknown
     * types give Integer.MIN_VALUE. effectType must be non-null.
     */
    final int getAdjustPercent(String effectType) {
        switch (effectType.hashCode()) {
            case -1558024035:
                if (effectType.equals("distortion")) {
                    return getReshapeLevel(reshapeKey, false);
                }
                break;
            case -1274492040:
                if (effectType.equals("filter")) {
                    if (currentEffect == null) {
                        return getStoredLevel("Story_FaceModelFilter", String.valueOf(effectId), 100);
                    } else {
                        FilterStrengthManager instance = FilterStrengthManager.getInstance();
                        return instance.get(String.valueOf(currentEffect.effectID), currentEffect.type);
                    }
                }
                break;
            case -1081519863:
                if (effectType.equals("makeup")) {
                    return getStoredLevel("Story_FaceModelMakeup", String.valueOf(effectId), 100);
                }
                break;
        }
        return Integer.MIN_VALUE;
    }

    public final void setSupFaceModelFilter(SectionInfo supFilter) {
        this.supFilter = supFilter;
    }

    /**
     * Returns Integer.MIN_VALUE unless this panel's current types include filter. force only
     * changes the default used when nothing is stored, 200 instead of 100. The key comes from the
     * effectId argument, not the field.
     */
    public final int getFilterLevel(long effectId, boolean force) {
        boolean hasFilter = false;
        for (int i = 0; i < effectCount; i++) {
            if ("filter".equals(effectTypes[i])) {
                hasFilter = true;
                break;
            }
        }
        if (!hasFilter) {
            return Integer.MIN_VALUE;
        }
        int defLv = force ? 200 : 100;
        return getStoredLevel("Story_FaceModelFilter", String.valueOf(effectId), defLv);
    }

    /**
     * Same rules as getFilterLevel, for makeup levels in "Story_FaceModelMakeup".
     */
    public final int getMakeupLevel(long effectId, boolean force) {
        boolean hasMakeup = false;
        for (int i = 0; i < effectCount; i++) {
            if ("makeup".equals(effectTypes[i])) {
                hasMakeup = true;
                break;
            }
        }
        if (!hasMakeup) {
            return Integer.MIN_VALUE;
        }
        int defLv = force ? 200 : 100;
        return getStoredLevel("Story_FaceModelMakeup", String.valueOf(effectId), defLv);
    }

    /**
     * With primaryMode off, memoryValues is keyed by key alone and prefName is ignored. A filter
     * and a makeup level for the same effectId therefore share one entry.
     */
    private static int getStoredLevel(String prefName, String key, int defaultValue) {
        if (!GlobalConfig.primaryMode) {
            if (memoryValues.get(key) == null) {
                return defaultValue;
            } else {
                return memoryValues.get(key);
            }
        }

        // Without a context nothing can be read, so the default stands in.
        if (FuCore.mContext == null) {
            return defaultValue;
        }

        SharedPreferences sp = getSp(prefName);
        return sp.getInt(key, defaultValue);
    }

    /**
     * Writes go to the same store getStoredLevel reads in the current mode. The preference write
     * is applied asynchronously and is skipped when there is no context.
     */
    static void saveLevel(String prefName, String key, int val) {
        if (!GlobalConfig.primaryMode) {
            memoryValues.put(key, val);
        } else {
            final SharedPreferences record = getSp(prefName);
            if (record != null) {
                SharedPreferences.Editor editor = record.edit();
                editor.putInt(key, val);
                editor.apply();
            }
        }
    }

    /**
     * Returns null when FuCore.mContext is unset; callers either check for null or check the
     * context first.
     */
    @Nullable
    static SharedPreferences getSp(String file) {
        if (FuCore.mContext == null) {
            return null;
        }

        return FuCore.mContext.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    /**
     * 获取美型强度
     */
    public static int getReshapeLevel(String key, boolean max) {
        // An empty key means no distortion entry, reported as Integer.MIN_VALUE.
        if (TextUtils.isEmpty(key)) {
            return Integer.MIN_VALUE;
        }

        int level = 0;

        // In primaryMode, with max false, an absent preference yields Integer.MIN_VALUE and falls
        // back to FaceModelLevelStorage with default 80. With max true the stored default is 200,
        // so the fallback runs only if Integer.MIN_VALUE itself was stored.
        if (GlobalConfig.primaryMode) {
            int defVal = max ? 200 : Integer.MIN_VALUE;
            level = StoryEffectPanel.getStoredLevel("Story_FaceModelReshape", key, defVal);
            if (level == Integer.MIN_VALUE) {
                defVal = max ? 200 : 80;
                level = FaceModelLevelStorage.Holder.instance.getLevel(key, defVal);
            }

        } else if (memoryValues.get(key) == null) {
            if (max) {
                level = 200;
            } else {
                level = 0;
            }
        } else {
            level = memoryValues.get(key);
        }

        return level;
    }
}
