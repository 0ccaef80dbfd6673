/*
 * Hosts the effect panel as a RelativeLayout. initView inflates the layout, loads 200 ms show and
 * hide animations, looks up the child views, builds the FaceModelPanel and wires its callbacks,
 * then applies any restored or pending tab and effect selection. Layout methods size the bottom
 * background from cameraRatio and customBarHeight. They also derive the bottom margins of the
 * adjust container, the entry/share group and the music tips from a 230 dp bar height. Selection
 * calls go to EffectView, and a call made before initView is queued in pendingTabId and
 * pendingEffectId. hidePanel starts the hide animation, whose end listener hides the views and
 * dispatches panel status events on EventBus.
 */
package com.sollanor.fuport.effect;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollanor.fuport.common.appstate.FuCore;
import com.sollanor.fuport.common.bitmap.GlobalConfig;
import com.sollanor.fuport.common.effectstg.EffectInfo;
import com.sollanor.fuport.common.events.ShowAdjustBarEvent;
import com.sollanor.fuport.common.events.EffectOrFilterBarShowEvent;
import com.sollanor.fuport.common.storage.SettingsStore;
import com.sollanor.fuport.effect.panel.ui.EffectView;
import com.sollanor.fuport.effect.sharetoken.EffectTokenManager;
import com.sollanor.fuport.effect.sharetoken.ShareTokenHandler;
import com.sollanor.fuport.effect.stickerreport.StickerReporter;
import com.sollanor.fuport.effect.panel.ui.EffectSelectionState;
import com.sollanor.fuport.libeffect.R;
import com.sollanor.fuport.uimodule.anim.EaseInterpolators;
import com.sollanor.fuport.uimodule.view.DialogTipsTextView;
import com.lemon.faceu.openglfilter.gpuimage.config.SectionInfo;
import com.lemon.faceu.sdk.utils.Logger;
import com.lm.components.thread.event.EventBus;
import com.lm.components.utils.DisplayUtils;

/**
 * @desc: 效果面板的view
 */
public class EffectManagerLayout extends RelativeLayout {
    /**
     * Set by applyEffectInfo. When true, isTextSupportedOnly returns false, so the music tips are
     * placed above the face-model bar.
     */
    public boolean hasTextSticker;
    public EffectView effectView;
    private View rootView;
    FrameLayout effectBottomLayout;
    DialogTipsTextView cancelGuideTips;
    View bottomBgView;
    View bottomShaderView;
    private TextView musicTipsView;
    /**
     * Read and cleared by the hide animation's end listener. Only when it is true does that
     * listener dispatch the adjust-bar hide event and hide the bottom views.
     */
    boolean bottomVisible;
    private Animation showAnimation;
    Context mContext;
    /**
     * Main-thread handler, null until initView runs. It delays hiding the guide tip and posts
     * setFsEntry work coming from other threads.
     */
    Handler mUiHandler;
    private Animation hideAnimation;
    private RelativeLayout adjustContainer;
    public FaceModelPanel faceModelPanel;
    /**
     * Compared with the 190 dp pager height and the 230 dp bar height in updateBgHeight and
     * showMusicTips; it stays 0 unless assigned elsewhere.
     */
    int customBarHeight = 0;
    /**
     * Only values 1, 2 and 3 give the bottom background a height; any other value, including the
     * initial 0, sets it to 0.
     */
    private int cameraRatio = 0;
    public String mAdjustBarConfig;
    /**
     * Set by onRestoreInstanceState and consumed once by restoreSavedState during initView.
     */
    private EffectSelectionState selectionState;
    private RelativeLayout fsAndShareLayout;
    ImageView fsEntryView;

    /**
     * Stored only while faceModelPanel exists. Its enabled state feeds isTextSupportedOnly, and
     * its section name is passed to applyEffect.
     */
    private SectionInfo faceModelFilter;

    public EffectManagerLayout(Context context) {
        this(context, null);
    }

    public EffectManagerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Only the context is kept here. No child views exist until initView runs, so most methods
     * return early or return a fallback value before then.
     */
    public EffectManagerLayout(Context context, AttributeSet attrs,
                               int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    /**
     * 初始化效果panel的布局和基本控件
     */
    public final void initView(FaceModelPanel.BusinessStickerCallback callback,
                               FaceModelPanel.TextStickerCallback textEditClickListener) {
        mUiHandler = new Handler(Looper.getMainLooper());
        // Because this layout is passed as the root, the inflated views are attached to it and the
        // returned rootView is this layout.
        rootView = inflate(mContext, R.layout.fragment_effect_button, this);
        showAnimation = AnimationUtils.loadAnimation(mContext, R.anim.anim_choosed_show);
        showAnimation.setDuration(200);
        showAnimation.setInterpolator(EaseInterpolators.easeOutSoft());
        hideAnimation = AnimationUtils.loadAnimation(mContext, R.anim.anim_choosed_hide);
        hideAnimation.setDuration(200);
        hideAnimation.setInterpolator(EaseInterpolators.easeInStrong());
        // The listener records the hide start time, which hidePanel uses to drop repeated hides,
        // and it tears the panel down when the animation ends.
        hideAnimation.setAnimationListener(hideAnimationListener);
        mUiHandler = new Handler(Looper.getMainLooper());
        bottomBgView = rootView.findViewById(R.id.effect_bottom_bg_view);
        bottomShaderView = rootView.findViewById(R.id.effect_bottom_shader_view);
        effectBottomLayout = rootView.findViewById(R.id.rl_effect_bottom);
        effectView = rootView.findViewById(R.id.ev_container);
        // emptyFooterSupported is read only here, so it must be set before initView; fromScene is
        // also forwarded later by setFromScene.
        effectView.setEmptyFooterSupported(emptyFooterSupported);
        effectView.setFromScene(fromScene);
        adjustContainer = rootView.findViewById(R.id.rl_adjust_container);
        faceModelPanel = new FaceModelPanel(rootView);

        fsAndShareLayout = rootView.findViewById(R.id.fs_and_share_rl);
        fsEntryView = rootView.findViewById(R.id.fs_entry_iv);
        cancelGuideTips = rootView.findViewById(R.id.iv_cancel_effect_guide_tips);
        musicTipsView = rootView.findViewById(R.id.tv_music_tips);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            musicTipsView.setLetterSpacing(0.08f);
        }
        // Runs with whatever cameraRatio is set at this point; with the initial 0 the background
        // height becomes 0.
        updateBgHeight();

        // The callbacks are attached before any selection is replayed. The saved selection is
        // replayed first and a queued one second, so the queued selection is applied last.
        setBizBarCallback(callback);
        setOnTextEditorClickListener(textEditClickListener);
        restoreSavedState();
        applyPendingSelection();

    }

    /**
     * When enabled, the share icon is shown only if the shared-token effect id differs from the
     * default id. The view is looked up lazily on the first call.
     */
    void setShareEffectEnable(boolean bVisible) {
        Logger.i("setShareEffectEnable", " " + bVisible);
        if (this.faceModelPanel != null) {
            FaceModelPanel panel = this.faceModelPanel;
            panel.shareEffectEnabled = bVisible;
            if (panel.shareEffectView == null) {
                panel.shareEffectView = (ImageView) panel.rootView.findViewById(R.id.iv_share_effect);
            }
            if (bVisible) {
                if (EffectTokenManager.Companion.getINSTANCE().getEffectId() != EffectInfo.DEFAULT_EFFECT_ID) {
                    panel.shareEffectView.setVisibility(View.VISIBLE);
                } else {
                    panel.shareEffectView.setVisibility(View.GONE);
                }
                panel.shareEffectView.setOnClickListener(new FaceModelPanel.ShareClickListener(panel));
                return;
            }
            panel.shareEffectView.setVisibility(View.GONE);
        }
    }
    public void setOnShareEffectTokenListener(ShareTokenHandler listener) {
        if (faceModelPanel != null) {
            faceModelPanel.shareTokenHandler = listener;
        }
    }
    /**
     * Requires initView to have run, since faceModelPanel is dereferenced without a check.
     */
    public void setLevelListener(LevelListener levelListener) {
        faceModelPanel.levelListener = levelListener;
    }

    /**
     * Worked example with the 230 dp bar: the adjust container gets 230 + 8 = 238 dp. With a
     * business sticker active, the entry/share group gets 238 + 36 + 8 = 282 dp; otherwise it gets
     * 230 + 3 = 233 dp. Each dp value is converted to px separately.
     */
    private void updateAdjustMargins() {
        if (adjustContainer == null) {
            return;
        }
        int bizHeight = getBarHeight();
        int margin = DisplayUtils.dpToPx(8f);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) bottomBgView.getLayoutParams();
        // Only when GlobalConfig is off does a background taller than the bar push the controls
        // up. Otherwise the 230 dp bar height is used.
        if (!GlobalConfig.isEnabled() && layoutParams.height > getBarHeight()) {
            bizHeight = layoutParams.height;
        }

        FrameLayout.LayoutParams adjustParam = (FrameLayout.LayoutParams) adjustContainer.getLayoutParams();
        adjustParam.bottomMargin = bizHeight + margin;
        adjustContainer.setLayoutParams(adjustParam);
        if (fsAndShareLayout != null) {
            FrameLayout.LayoutParams fsParams = (FrameLayout.LayoutParams) fsAndShareLayout.getLayoutParams();
            if (faceModelPanel != null && faceModelPanel.isBusinessActive()) {
                int height = DisplayUtils.dpToPx(36f);
                fsParams.bottomMargin = bizHeight + margin + height + margin;
            } else {
                int height = DisplayUtils.dpToPx(3f);
                fsParams.bottomMargin = bizHeight + height;
            }

            fsAndShareLayout.setLayoutParams(fsParams);
        }

    }

    /**
     * For ratios 1 to 3 the height is chosen as follows. If customBarHeight is below 190 dp, the
     * height is 190 dp minus half of 1 dp in px, using integer division; at 3 px per dp that is
     * 570 - 1 = 569 px. If customBarHeight is above 230 dp, it is used as is. A value between 190
     * and 230 dp falls back to 230 dp.
     */
    private void updateBgHeight() {

        if (bottomBgView == null) {
            return;
        }
        int height = 0;
        switch (cameraRatio) {
            case 1:
            case 2:
            case 3:
                if (customBarHeight < getViewPageHeight()) {
                    height = getViewPageHeight() - (DisplayUtils.dpToPx(1f) / 2);
                } else if (customBarHeight > getBarHeight()) {
                    height = customBarHeight;
                } else {
                    height = getBarHeight();
                }
                break;
        }
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) bottomBgView.getLayoutParams();
        final int preHeight = layoutParams.height;
        // The height is applied at once. The view is then offset by the change and slid back to 0
        // over 200 ms, so a 100 px growth animates the translation from 100 to 0.
        final int hasChangeHeight = height - preHeight;
        layoutParams.height = height;
        bottomBgView.setLayoutParams(layoutParams);
        if (preHeight != height) {
            final ValueAnimator valueAnimator = ValueAnimator.ofFloat(hasChangeHeight, 0);
            valueAnimator.setTarget(bottomBgView);
            valueAnimator.setDuration(200).start();
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (mContext == null || bottomBgView == null) {
                        return;
                    }
                    float value = (float) animation.getAnimatedValue();
                    bottomBgView.setTranslationY(value);
                }
            });
            valueAnimator.addListener(new AnimatorListenerAdapter() {
                public void onAnimationEnd(Animator animation) {
                    if (mContext == null || bottomBgView == null) {
                        return;
                    }
                    // Forces the final offset to exactly 0 once the animation ends.
                    bottomBgView.setTranslationY(0);
                }
            });
        }
    }

    /**
     * 190 dp for the pager plus 40 dp for the bottom bar, 230 dp in all, each part converted
     * separately.
     */
    public int getBarHeight() {
        int height = 0;
        height += getViewPageHeight();
        height += getBottomBarHeight();
        return height;
    }

    int getBottomBarHeight() {
       return  DisplayUtils.dpToPx(40f);
    }

    int getViewPageHeight() {
      return  DisplayUtils.dpToPx(190f);
    }

    /**
     * The background is resized before the margins because updateAdjustMargins reads the
     * background's new height.
     */
    public void setCameraRatio(int ratio) {
        cameraRatio = ratio;
        updateBgHeight();
        updateAdjustMargins();
    }

    /**
     * bizHeight is the larger of customBarHeight and the 230 dp bar height. A false show flag or
     * an empty name hides the tips.
     */
    public final void showMusicTips(boolean show, String musicName) {
        if (musicTipsView == null) {
            return;
        }
        if (show && !TextUtils.isEmpty(musicName)) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) musicTipsView.getLayoutParams();
            int bizHeight;
            if (customBarHeight > getBarHeight()) {
                bizHeight = customBarHeight;
            } else {
                bizHeight = getBarHeight();
            }

            // When the effect has an enabled filter, an adjust config or a text sticker, the tips
            // sit 4 dp below the top of the face-model bar. Otherwise they sit 16 dp above the
            // panel.
            if (!isTextSupportedOnly()) {
                layoutParams.bottomMargin = bizHeight + faceModelPanel.getBarHeight() - DisplayUtils.dpToPx(4f);
                musicTipsView.setLayoutParams(layoutParams);
            } else {
                layoutParams.bottomMargin = bizHeight + DisplayUtils.dpToPx(16f);
                musicTipsView.setLayoutParams(layoutParams);
            }
            musicTipsView.setText(musicName);
            musicTipsView.setVisibility(View.VISIBLE);
        } else {
            musicTipsView.setVisibility(View.GONE);
        }
    }

    /**
     * The adjust config and text-sticker flag are stored before the margins are recomputed and
     * before later showMusicTips calls read them. effectInfo must be non-null.
     */
    public final void applyEffectInfo(EffectInfo effectInfo) {
        if (faceModelPanel == null) {
            return;
        }
        mAdjustBarConfig = effectInfo.getAdjustBarConfig();
        hasTextSticker = effectInfo.getTextSticker();

        // An empty filter name is passed when no face-model filter has been set.
        String filterName = "";
        if (faceModelFilter != null) {
            filterName = faceModelFilter.getSectionName();
        }
        faceModelPanel.applyEffect(effectInfo, filterName);
        updateAdjustMargins();
    }

    /**
     * Same margin computation as updateAdjustMargins, but the larger entry/share margin is chosen
     * by the caller's flag rather than by the business-sticker state.
     */
    public final void updateFsEntryMargins(boolean showFsEntry) {
        if (adjustContainer == null) {
            return;
        }
        int bizHeight = getBarHeight();
        int margin = DisplayUtils.dpToPx(8f);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) bottomBgView.getLayoutParams();

        if (!GlobalConfig.isEnabled() && layoutParams.height > getBarHeight()) {
            bizHeight = layoutParams.height;
        }

        FrameLayout.LayoutParams adjustParam = (FrameLayout.LayoutParams) adjustContainer.getLayoutParams();
        adjustParam.bottomMargin = bizHeight + margin;
        adjustContainer.setLayoutParams(adjustParam);
        if (fsAndShareLayout != null) {
            FrameLayout.LayoutParams fsParams = (FrameLayout.LayoutParams) fsAndShareLayout.getLayoutParams();
            if (showFsEntry) {
                int height = DisplayUtils.dpToPx(36f);
                fsParams.bottomMargin = bizHeight + margin + height + margin;
            } else {
                int height = DisplayUtils.dpToPx(3f);
                fsParams.bottomMargin = bizHeight + height;
            }
            fsAndShareLayout.setLayoutParams(fsParams);
        }
    }

    public final void resetAutoApplyEffect() {
        if (effectView == null) {
            return;
        }
        // -1 clears the id EffectView would otherwise apply automatically.
        effectView.setAutoApplyEffectId(-1L);
    }


    /**
     * Changes only child visibility. The layout's own visibility, set to GONE when the hide
     * animation ends, is not changed here.
     */
    public final void showPanel() {
        if (rootView != null) {
            effectBottomLayout.setVisibility(View.VISIBLE);
            effectBottomLayout.startAnimation(showAnimation);
            bottomBgView.setVisibility(View.VISIBLE);
            bottomShaderView.setVisibility(View.VISIBLE);
            effectView.refresh2();
            // Installs a listener that does nothing, replacing any earlier one on effectView.
            effectView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                }
            });
        }
    }

    public final void showBottomViews() {
        if (rootView != null) {
            effectBottomLayout.setVisibility(View.VISIBLE);
            bottomBgView.setVisibility(View.VISIBLE);
            bottomShaderView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A hide is skipped if the last hide animation started 500 ms ago or less. For example, a
     * start at 9,700 ms and a call at 10,000 ms gives a delta of 300, so the call is ignored. With
     * animStartTime still 0, the first call always passes.
     */
    public final void hidePanel() {
        if (rootView != null) {
            long uptimeMillis = SystemClock.uptimeMillis();
            long mDeltaForAnimationStart = uptimeMillis - animStartTime;
            if (mDeltaForAnimationStart > 500) {
                effectBottomLayout.startAnimation(hideAnimation);
            }
        }
    }

    /**
     * Both ids must be set. They are reset to -1 afterwards so the selection is applied only once.
     */
    private void applyPendingSelection() {
        if (pendingEffectId == -1 || pendingTabId == -1) {
            return;
        }
        effectView.selectEffect2(pendingTabId, pendingEffectId);
        pendingTabId = -1;
        pendingEffectId = -1;
    }

    /**
     * Before initView effectView is null, so the ids are queued for applyPendingSelection.
     */
    public final void selectTabAndEffect(long tabId, long effectId) {
        if (effectView != null) {
            effectView.selectEffect2(tabId, effectId);
        } else {
            pendingEffectId = effectId;
            pendingTabId = tabId;
        }
    }

    public final void selectGroup(long effectId) {
        if (effectView != null) {
            effectView.setSelectedEffect(effectId);
        }
    }

    public final void selectEffectInView(long effectId) {
        if (effectView != null) {
            effectView.applyAutoEffect(effectId);
        }
    }

    /**
     * Returns 0 when there is no effect view.
     */
    public long getSelectGroupId() {
        if (effectView != null) {
            return effectView.getSelectedTabId();
        } else {
            return 0;
        }
    }

    /**
     * Integer.MIN_VALUE marks a missing panel. The lookup itself is static and uses only the
     * arguments.
     */
    public final int getBarValue(String faceFeature, boolean defaultPercent) {
        if (faceModelPanel == null) {
            return Integer.MIN_VALUE;
        }
        return FaceModelPanel.getReshapePercent(faceFeature, defaultPercent);
    }

    public View getEffectBottom() {
        return effectBottomLayout;
    }

    /**
     * The tip is shown at most once: the preference at key 56 is set to 1 after showing it. It is
     * also skipped when the string stored at key 37 equals the app's version name. It appears only
     * while the bottom layout is visible and is hidden again after 2.5 s.
     */
    public final void showCancelGuideTips() {
        if (SettingsStore.CameraPrefs.INSTANCE.getInt(56, 0) == 1) {
            return;
        }
        String version = SettingsStore.CameraPrefs.INSTANCE.getString(37);
        if (FuCore.getCore().getVersionName().equals(version)) {
            return;
        }
        if (cancelGuideTips != null && effectBottomLayout != null) {
            if (effectBottomLayout.getVisibility() == VISIBLE) {
                cancelGuideTips.setVisibility(View.VISIBLE);
                mUiHandler.postDelayed(hideTipsRunnable, 2500);
                SettingsStore.CameraPrefs.INSTANCE.setInt(56, 1);
            }
        }
    }

    public final void resetEffectView() {
        if (effectView != null) {
            effectView.refresh();
        }
    }

    public int getEffectBarHeight() {
        if (effectView != null) {
            return effectView.getHeight();
        }
        return 0;
    }

    /**
     * The filter is kept here and shared with the panel only when the panel exists.
     */
    public void setSupFaceModelFilter(SectionInfo info) {
        if (faceModelPanel != null) {
            faceModelFilter = info;
            faceModelPanel.gpuFilter = faceModelFilter;
        }
    }

    public final void resetBottomBar() {
        if (faceModelPanel != null) {
            faceModelPanel.hidePanel();
        }
    }

    /**
     * Integer.MIN_VALUE marks a missing panel; otherwise the panel's filter percent for the id is
     * returned.
     */
    public final int getLevelValue(long levelId, boolean isRef) {
        if (faceModelPanel == null) {
            return Integer.MIN_VALUE;
        }
        return faceModelPanel.getFilterPercent(levelId, isRef);
    }

    /**
     * Integer.MIN_VALUE marks a missing panel; otherwise the panel's makeup percent for the id is
     * returned.
     */
    public final int getLevelValueForKey(long levelId, boolean isRef) {

        if (faceModelPanel == null) {
            return Integer.MIN_VALUE;
        }
        return faceModelPanel.getMakeupPercent(levelId, isRef);
    }

    public final void setBarLevel(long levelId) {
        if (faceModelPanel != null) {
            faceModelPanel.selectFilter(levelId);
        }
    }

    public final void clearBottomBar() {
        if (faceModelPanel != null) {
            faceModelPanel.refreshPercent();
        }
    }


    /**
     * Stamped when the hide animation starts. Its initial value of 0 lets the first hidePanel call
     * run.
     */
    long animStartTime = 0;
    Animation.AnimationListener hideAnimationListener = new Animation.AnimationListener() {
        @Override
        public final void onAnimationStart(Animation animation) {
            animStartTime = SystemClock.uptimeMillis();
        }

        @Override
        public final void onAnimationEnd(Animation animation) {
            // The whole layout is hidden and the panel-closed event is sent on every end. The
            // bottom views are hidden only on the bottomVisible path.
            setVisibility(View.GONE);
            EffectPanelStatusEvent event = new EffectPanelStatusEvent();
            event.isShow = false;
            EventBus.INSTANCE.dispatch(event);
            if (effectView != null && bottomVisible) {
                ShowAdjustBarEvent adjustBarEvent = new ShowAdjustBarEvent();
                adjustBarEvent.isShow = false;
                // Carries the 230 dp bar height in px so listeners know how much space was freed.
                adjustBarEvent.barValue = getBarHeight();
                EventBus.INSTANCE.dispatch(adjustBarEvent);
                bottomVisible = false;
                effectBottomLayout.setVisibility(View.GONE);
                bottomBgView.setVisibility(View.GONE);
                bottomShaderView.setVisibility(View.GONE);
                if (cancelGuideTips != null) {
                    cancelGuideTips.setVisibility(View.GONE);
                    // Removes the pending delayed hide, since the tip has just been hidden
                    // directly.
                    mUiHandler.removeCallbacks(hideTipsRunnable);
                }
            }

            // Dispatched on every hide end, whatever bottomVisible was.
            EventBus.INSTANCE.dispatch(new EffectOrFilterBarShowEvent(EffectOrFilterBarShowEvent.defaultShow));
        }

        @Override
        public final void onAnimationRepeat(Animation animation) {
        }
    };

    Runnable hideTipsRunnable = new Runnable() {
        @Override
        public final void run() {
            // Fades the guide tip out over 100 ms.
            Animation hideAnimation = AnimationUtils.loadAnimation(FuCore.mContext, R.anim.fadeout);
            hideAnimation.setDuration(100);
            if (cancelGuideTips != null) {
                cancelGuideTips.startAnimation(hideAnimation);
                cancelGuideTips.setVisibility(View.GONE);
            }
        }
    };


    @Override
    public Parcelable onSaveInstanceState() {
        if (effectView == null) {
            return super.onSaveInstanceState();
        }

        final EffectSelectionState ss = new EffectSelectionState();
        final Parcelable superState = super.onSaveInstanceState();

        ss.effectId = effectView.getCurrentEffectId();
        ss.sceneId = effectView.getSelectedTabId();
        ss.payload = superState;
        return ss;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state == null || !(state instanceof EffectSelectionState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        selectionState = (EffectSelectionState) state;
        super.onRestoreInstanceState(selectionState.payload);
    }

    private long pendingTabId = -1;
    private long pendingEffectId = -1;

    /**
     * Because && binds tighter than ||, the method returns true only when the filter is absent or
     * disabled, the adjust config is empty and there is no text sticker.
     */
    private boolean isTextSupportedOnly() {
        boolean isTextOnly = false;
        if (faceModelFilter != null && faceModelFilter.isSectionEnabled()
                || !TextUtils.isEmpty(mAdjustBarConfig)
                || hasTextSticker) {
            isTextOnly = false;
        } else {
            isTextOnly = true;
        }
        return isTextOnly;
    }

    private void restoreSavedState() {
        if (selectionState != null) {
            // The saved scene id is passed as the tab id, matching what onSaveInstanceState
            // stored.
            effectView.selectEffect2(selectionState.sceneId, selectionState.effectId);
            selectionState = null;
        }
    }


    public void setBizBarCallback(FaceModelPanel.BusinessStickerCallback callback) {
        faceModelPanel.businessCallback = callback;
    }

    public void setOnTextEditorClickListener(FaceModelPanel.TextStickerCallback listener) {
        faceModelPanel.textStickerCallback = listener;
    }

    //是否支持预览空白的效果
    public boolean emptyFooterSupported = false;

    /**
     * Stored for initView and forwarded right away when the effect view already exists.
     */
    public void setFromScene(int scene) {
        this.fromScene = scene;
        if (effectView != null) {
            effectView.setFromScene(scene);
        }
    }

    private int fromScene = 1;

    public EffectView getEffectView() {
        return effectView;
    }

    private StickerGuideListener entryListener = null;

    /**
     * The enabled flag is recorded first and later gates setFsEntryVisible. The view update runs
     * at once on the main thread and is posted otherwise. Off the main thread before initView,
     * mUiHandler is null, so only the flag changes.
     */
    public final void setFsEntry(final boolean visible, final StickerGuideListener listener) {
        if (fsEntryView == null) {
            return;
        }
        fsEntryEnabled = visible;
        final Runnable show = new Runnable() {
            @Override
            public void run() {
                if (visible) {
                    fsEntryView.setVisibility(VISIBLE);
                    // A show event is reported on every call with visible true, not only on the
                    // first one.
                    StickerReporter.reportImitationVideoEntrance("show", "publisher");
                    fsEntryView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Clicks are reported only when a listener was given.
                            if (listener != null) {
                                listener.onEntryClick("sticker");
                                StickerReporter.reportImitationVideoEntrance("click", "publisher");
                            }
                        }
                    });

                } else {
                    fsEntryView.setVisibility(GONE);
                }
            }
        };

        boolean mainThread = Looper.getMainLooper() == Looper.myLooper();
        if (mainThread) {
            show.run();
        } else {
            if (mUiHandler != null) {
                mUiHandler.post(show);
            }
        }
    }

    private boolean fsEntryEnabled = false;

    /**
     * Ignored unless setFsEntry enabled the entry. Hiding uses INVISIBLE, which keeps the view's
     * layout space, unlike GONE in setFsEntry.
     */
    public void setFsEntryVisible(boolean visible) {
        if (fsEntryView == null) {
            return;
        }
        if (!fsEntryEnabled) {
            return;
        }

        if (visible) {
            fsEntryView.setVisibility(VISIBLE);
        } else {
            fsEntryView.setVisibility(View.INVISIBLE);
        }
    }
}
