/*
 * Shows a recommendation tab for a double or multi effect group beside a recommended effects list,
 * and slides the whole panel in and out. showRecommend uses effectCount and the current group to
 * decide whether to offer the tab. It then picks the matching click handler and icon, marks the
 * view showing, reports a show event and schedules autoHideRunnable on the main-thread handler for
 * 10 seconds later. A tab click or that timer clears showing and recTab, and each click handler
 * passes the chosen group to RecommendClickListener.
 */
package com.sollanor.fuport.effect.panel.recommend;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sollanor.fuport.common.appstate.FuCore;
import com.sollanor.fuport.common.storage.SettingsStore;
import com.sollanor.fuport.datareport.manager.StatsReporter;
import com.sollanor.fuport.libeffect.R;
import com.sollanor.fuport.uimodule.activity.UiFragment;
import com.lm.components.utils.DisplayUtils;

import java.util.HashMap;

public class MultiEffectRecommendView extends LinearLayout {
    private static final String TAG = "MultiEffectRecommendView";

    /**
     * The flag is static, so every instance shares it. The constructor and each successful
     * showRecommend set it true, and showRecommend goes ahead only while it is false.
     */
    public static boolean idle = false;
    public boolean showing = false;
    public AnimButton tabButton;
    public int effectCount = 0;
    public EffectRecommendView recommendView;
    public Handler mUiHandler;

    /**
     * Tab kind attached to report events: "double", "multi", or empty once the tab has been
     * dismissed.
     */
    String recTab = "";
    private int slideDistance;
    private long sourceId = 0;
    private Animation hideAnimation;
    private Animation showAnimation;
    private boolean musicEffectSticker = false;
    RecommendClickListener recommendClickListener;

    public MultiEffectRecommendView(@NonNull Context context) {
        this(context, null);
    }

    public MultiEffectRecommendView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiEffectRecommendView(@NonNull Context context, @Nullable AttributeSet attrs,int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setOrientation(LinearLayout.VERTICAL);
        this.setVerticalGravity(Gravity.CENTER_VERTICAL);

        // Bound to the main looper so the delayed auto-hide runs on the UI thread, where view
        // changes are allowed.
        mUiHandler = new Handler(Looper.getMainLooper());

        hideAnimation = AnimationUtils.loadAnimation(FuCore.mContext, R.anim.anim_right_out);
        hideAnimation.setDuration(250L);
        showAnimation = AnimationUtils.loadAnimation(FuCore.mContext, R.anim.anim_right_in);
        showAnimation.setDuration(250L);


        LayoutInflater inflater = LayoutInflater.from(context);
        View rootView = inflater.inflate(R.layout.layout_multi_rec_effect_view, this);

        recommendView = rootView.findViewById(R.id.effect_recommend_view);
        tabButton = rootView.findViewById(R.id.btn_rec_tab);
        tabButton.setScaleSize(1.1f);
        slideDistance = DisplayUtils.dpToPx(40);
        this.idle = true;
    }

    public void setFragment(UiFragment fragment) {
        this.recommendView.setFragment(fragment);
    }

    public void setRecommendClickCallBack(RecommendClickListener listener){
        this.recommendClickListener = listener;
    }

    public final void showRecommend(boolean show, long sourceId, long groupId) {
        // Every condition must hold: a show request, idle false, not already showing, at least two
        // effects, and a sourceId other than -413. Otherwise the call does nothing.
        if (show && !this.idle && !this.showing && effectCount >= 2 && sourceId != -413) {
            // The tab is skipped when the current group equals the stored group for that count,
            // read with the default given here. Example: effectCount 2 with a groupId equal to the
            // stored double id returns early, while effectCount 3 with groupId 5 goes on to set
            // the multi handler.
            if (effectCount == 2 && groupId == SettingsStore.CameraPrefs.INSTANCE.getLong("sys_double_face_effect_group_id", 34)) {
                return;
            }
            if (effectCount > 2 && groupId == SettingsStore.CameraPrefs.INSTANCE.getLong("sys_multi_face_effect_group_id", 1000020)) {
                return;
            }
            if (effectCount == 2) {
                tabButton.setOnClickListener(doubleEffectClickListener);
                tabButton.setBackgroundResource(R.drawable.ic_rec_double_effect);
                recTab = "double";
            } else if (effectCount > 2) {
                tabButton.setOnClickListener(multiEffectClickListener);
                tabButton.setBackgroundResource(R.drawable.ic_rec_multi_effect);
                recTab = "multi";
            }

            // While a music effect sticker is set, the tab stays hidden, but the view is still
            // marked showing and the timer is still scheduled.
            if(!this.musicEffectSticker){
                tabButton.setVisibility(View.VISIBLE);
            }else {
                tabButton.setVisibility(View.GONE);
            }

            if (recommendView.hasLoaded) {
                animateTabShow();
            }
            this.idle = true;
            this.showing = true;
            // sourceId is stored before reportShow because reportShow reads it, so the event
            // carries the new id.
            this.sourceId = sourceId;
            reportShow();

            // 10 秒后自动隐藏推荐 tab
            this.mUiHandler.postDelayed(autoHideRunnable, 10000);
        }
    }

    /**
     * Acts only while visible. The listener is reset before the start so a listener left by an
     * earlier call cannot fire for this one. With hasAnim, a listener is attached after the start;
     * when the slide-out ends, it clears the list items and hides recommendView.
     */
    public final void hideRecommend(boolean hasAnim) {
        if (getVisibility() == View.VISIBLE) {
            hideAnimation.setAnimationListener(null);
            startAnimation(hideAnimation);
            setVisibility(View.GONE);
            if (hasAnim) {
                hideAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (recommendView != null) {
                            recommendView.clearItems();
                            recommendView.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        }
    }

    /**
     * Does nothing if the panel is already visible. Otherwise, when the list has loaded it reports
     * a sticker show from the list; if not, it reports a tab show, but only while the tab is
     * showing.
     */
    public final void showPanel() {
        if (getVisibility() != View.VISIBLE) {
            startAnimation(showAnimation);
            setVisibility(View.VISIBLE);
            if (recommendView.hasLoaded) {
                recommendView.reportShowSticker(recTab);
            } else if (showing) {
                reportShow();
            }
        }
    }

    private void animateTabShow() {
        // Example: at a density of 2, 40 dp is 80 px, so the list drops 40 px into place over 200
        // ms while the tab fades in between 100 and 200 ms.
        TranslateAnimation animation = new TranslateAnimation(0, 0, -slideDistance / 2, 0);
        animation.setDuration(200L);
        recommendView.clearAnimation();
        recommendView.startAnimation(animation);
        AlphaAnimation animation1 = new AlphaAnimation(0, 1);
        animation1.setDuration(100L);
        animation1.setStartOffset(100);
        tabButton.clearAnimation();
        tabButton.startAnimation(animation1);
    }

    private void animateTabHide() {
        // Mirror of animateTabShow: the list starts half the slide distance lower and rises into
        // place, and the tab fades from opaque to clear over 150 ms.
        TranslateAnimation animation = new TranslateAnimation(0, 0, slideDistance / 2, 0);
        animation.setDuration(200L);
        recommendView.clearAnimation();
        recommendView.startAnimation(animation);
        AlphaAnimation animation1 = new AlphaAnimation(1, 0);
        animation1.setDuration(150L);
        tabButton.clearAnimation();
        tabButton.startAnimation(animation1);
    }

    Runnable autoHideRunnable = new Runnable() {
        @Override
        public void run() {
            if (tabButton != null
                    && getContext() != null) {
                // showing is cleared first, so the check below depends only on hasLoaded: the
                // whole view slides away only when the list has not loaded.
                showing = false;
                tabButton.setVisibility(View.GONE);
                if (recommendView.hasLoaded) {
                    animateTabHide();
                }
                if (recommendView != null) {
                    if (recommendView.hasLoaded || showing) {
                    } else {
                        hideRecommend(true);
                    }
                }
                recTab = "";
            }
        }
    };


    View.OnClickListener doubleEffectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            tabButton.setVisibility(View.GONE);
            if (recommendView.hasLoaded) {
                animateTabHide();
            }
            showing = false;
            // Cancels the pending auto-hide so it cannot run after this click has already
            // dismissed the tab.
            mUiHandler.removeCallbacks(autoHideRunnable);
            if (recommendView != null) {
                if (recommendView.hasLoaded || showing) {

                } else {
                    hideRecommend(true);
                }
            }
            if(recommendClickListener != null) {
                // The group id is read from settings at click time, falling back to the default
                // given here.
                long doubleEffectGroupId = SettingsStore.CameraPrefs.INSTANCE.getLong("sys_double_face_effect_group_id", 34);
                recommendClickListener.onGroupSelected(doubleEffectGroupId);
            }

            // reportClickTab reads recTab, so it must run before recTab is cleared on the next
            // line.
            reportClickTab();
            recTab = "";
        }
    };

    View.OnClickListener multiEffectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Follows the same sequence as the double handler and differs only in the settings key
            // and default for the group id.
            tabButton.setVisibility(View.GONE);
            if (recommendView.hasLoaded) {
                animateTabHide();
            }
            showing = false;
            mUiHandler.removeCallbacks(autoHideRunnable);
            if (recommendView != null) {
                if (recommendView.hasLoaded || showing) {

                } else {
                    hideRecommend(true);
                }
            }
            if(recommendClickListener != null){
                long multiGroupId = SettingsStore.CameraPrefs.INSTANCE.getLong("sys_multi_face_effect_group_id", 1000020);
                recommendClickListener.onGroupSelected(multiGroupId);
            }

            reportClickTab();
            recTab = "";
        }
    };

    /**
     * stickers and sticker_id are sent empty; rec_tab and source_id come from the state that
     * showRecommend sets.
     */
    private void reportShow() {
        HashMap<String, Object> tmp = new HashMap<>();
        tmp.put("stickers", "");
        tmp.put("sticker_id", "");
        tmp.put("sticker_bag", "item_rec");
        tmp.put("source_id", sourceId);
        tmp.put("rec_tab", recTab);
        StatsReporter.reportEventWithParams("show_sticker", tmp);
    }

    /**
     * Setting true hides the tab at once. Setting false does not show it again, since only
     * showRecommend makes the tab visible.
     */
    public void setMusicEffectSticker(boolean musicEffectSticker) {
        this.musicEffectSticker = musicEffectSticker;
        if(this.musicEffectSticker){
            if(this.tabButton != null) {
                tabButton.setVisibility(GONE);
            }
        }
    }

    private void reportClickTab() {
        HashMap<String, Object> tmp = new HashMap<>();
        tmp.put("sticker_bag", "item_rec");
        tmp.put("rec_tab", recTab);
        tmp.put("source_id", sourceId);
        StatsReporter.reportEventWithParams("click_rec_tab", tmp);
    }


    public interface RecommendClickListener{
        void onGroupSelected(long groupId);
    }
}
