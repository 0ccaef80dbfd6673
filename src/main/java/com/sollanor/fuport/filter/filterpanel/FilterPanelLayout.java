/*
 * Hosts the filter content bar with a pair of jump buttons and a collect tip button, all driven by
 * listeners on the bar and timed on one main-looper Handler. One jump button scrolls to the first
 * item and the other to the last. A fast fling that comes within 2 seconds of the previous fling
 * fades in the jump button for the fling's direction. When scrolling settles, that button is
 * hidden at once at either end of the list and after a further second otherwise. A collection
 * change reported by the bar flashes the collect tip, which hides itself after a second; showing
 * the tip hides the jump button, and showing the jump button dismisses the tip. The layout also
 * switches between two background and icon sets, and refreshes the adapter's filterable state when
 * made visible.
 */
package com.sollanor.fuport.filter.filterpanel;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.sollanor.fuport.common.effectstg.FilterInfo;
import com.sollanor.fuport.filter.filterpanel.item.FilterPanelItem;
import com.sollanor.fuport.libfilter.R;
import com.sollanor.fuport.uimodule.anim.AnimationListenerAdapter;
import com.sollanor.fuport.uimodule.anim.EaseInterpolators;
import com.lm.components.utils.DisplayUtils;

public class FilterPanelLayout extends RelativeLayout {
    Context mContext;
    public FilterPanelContentBar contentBar;
    RelativeLayout extraButtonContainer;
    RelativeLayout scrollLeftContainer;
    RelativeLayout scrollRightContainer;
    ImageView scrollLeftIcon;
    ImageView scrollRightIcon;
    Animation fadeInAnimation;
    Animation fadeOutAnimation;
    FrameLayout collectTipButton;
    ImageView collectTipIcon;
    LayoutListener layoutListener;

    Handler mUiHandler;

    /**
     * Public flags that suppress onContentScrolled while either is set; the scroll listener clears
     * both when scrolling goes idle.
     */
    public boolean userScrolling = false;

    public boolean contentScrolling = false;

    /**
     * Minimum horizontal fling speed, in pixels per second, for showing a jump button; 1000dp is
     * converted once at construction.
     */
    int minFlingVelocity = DisplayUtils.dpToPx(1000.0F);

    /**
     * Time of the last fling of any speed, in epoch millis. It is zero until the first fling, so
     * the first fling never shows a button.
     */
    long lastFlingTime ;

    /**
     * Returns false so the bar still runs its own fling. At density 3 the threshold is 3000px/s,
     * so a 4000px/s fling 1.5s after any earlier fling shows a button, and a positive velocity
     * picks the scroll-to-end side. A fling against the side currently showing hides it, including
     * when the container was already visible and showExtraButton returned early.
     */
    RecyclerView.OnFlingListener flingListener = new RecyclerView.OnFlingListener() {

        public final boolean onFling(int velocityX, int velocityY) {
            if (Math.abs(velocityX) > minFlingVelocity && System.currentTimeMillis() - FilterPanelLayout.this.lastFlingTime < 2000) {
                FilterPanelLayout.this.showExtraButton(velocityX > 0);
            }
            if (velocityX > 0 && FilterPanelLayout.this.scrollLeftContainer.getVisibility() == View.VISIBLE) {
                FilterPanelLayout.this.hideExtraButton();
            }
            if (velocityX < 0 && FilterPanelLayout.this.scrollRightContainer.getVisibility() == View.VISIBLE) {
                FilterPanelLayout.this.hideExtraButton();
            }
            FilterPanelLayout.this.lastFlingTime = System.currentTimeMillis();
            return false;
        }
    };

    /**
     * On idle, the jump button goes at once at either end of the list; otherwise a visible or
     * invisible button gets a fresh 1s hide timer, and both scroll flags are then cleared. The
     * layout listener is told on every state change while neither flag is set, which includes
     * every idle transition.
     */
    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                if (!FilterPanelLayout.this.contentBar.canScrollHorizontally(1) || !FilterPanelLayout.this.contentBar.canScrollHorizontally(-1)) {
                    FilterPanelLayout.this.hideExtraButton();
                } else if (FilterPanelLayout.this.extraButtonContainer.getVisibility() != View.GONE) {
                    FilterPanelLayout.this.mUiHandler.removeCallbacks(FilterPanelLayout.this.mHideRunnable);
                    FilterPanelLayout.this.mUiHandler.postDelayed(FilterPanelLayout.this.mHideRunnable, 1000);
                }
                FilterPanelLayout.this.userScrolling = false;
                FilterPanelLayout.this.contentScrolling = false;
            }
            if (!FilterPanelLayout.this.userScrolling && !FilterPanelLayout.this.contentScrolling && FilterPanelLayout.this.layoutListener != null) {
                FilterPanelLayout.this.layoutListener.onContentScrolled();
            }
        }
    };

    /**
     * Timed hide for the jump button, armed by the idle scroll state and cancelled by
     * showExtraButton and hideExtraButton.
     */
    Runnable mHideRunnable = new Runnable() {
        @Override
        public final void run() {
            FilterPanelLayout.this.extraButtonContainer.clearAnimation();
            FilterPanelLayout.this.extraButtonContainer.setVisibility(View.GONE);
            FilterPanelLayout.this.extraButtonContainer.startAnimation(FilterPanelLayout.this.fadeOutAnimation);
        }

    };


    public FilterPanelLayout(Context context) {
        this(context, null);
    }

    public FilterPanelLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Field initializers, including contentBarListener further down, run before this body, so
     * every listener passed below is already non-null. mUiHandler is read only inside callbacks
     * and helper methods, none of which run during construction.
     */
    public FilterPanelLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.layout_filter_panel_layout, this);
        this.contentBar = findViewById(R.id.rv_filter_panel_content_bar);
        this.extraButtonContainer = findViewById(R.id.rl_filter_panel_extra_button);
        this.scrollLeftContainer = findViewById(R.id.rl_filter_panel_scroll_to_left);
        this.scrollRightContainer = findViewById(R.id.rl_filter_panel_scroll_to_right);
        this.scrollLeftIcon = findViewById(R.id.iv_scroll_to_left);
        this.scrollRightIcon = findViewById(R.id.iv_scroll_to_right);
        this.fadeInAnimation = AnimationUtils.loadAnimation(this.mContext, R.anim.fadein);
        this.fadeOutAnimation = AnimationUtils.loadAnimation(this.mContext, R.anim.fadeout);
        this.collectTipButton = findViewById(R.id.rl_filter_panel_collection_tip_button);
        this.collectTipIcon = findViewById(R.id.iv_collection_tip);
        this.collectTipButton.setOnClickListener(this.collectTipClickListener);
        this.contentBar.setOnFlingListener(this.flingListener);
        this.contentBar.setOnScrollListener(this.scrollListener);
        this.contentBar.setContentBarLsn(contentBarListener);
        this.scrollLeftContainer.setOnClickListener(this.scrollToStartClickListener);
        this.scrollRightContainer.setOnClickListener(this.scrollToEndClickListener);
        this.mUiHandler = new Handler(Looper.getMainLooper());

    }

    /**
     * True puts the adapter into dark mode and uses the shadow backgrounds with the _w icons;
     * false restores the tip backgrounds with the _b icons. The adapter, if set, is redrawn first,
     * and the early return keeps the two sets from both applying.
     */
    public void setFullScreenRatio(boolean fullScreenRatio) {
        if (contentBar != null) {
            FilterPanelAdapter adapter = (FilterPanelAdapter) contentBar.getAdapter();
            if (adapter != null) {
                adapter.isDarkMode = fullScreenRatio;
                adapter.notifyDataChanged();
            }
        }
        if (fullScreenRatio) {
            this.scrollLeftContainer.setBackgroundResource(R.drawable.ic_left_arrow_shadow);
            this.scrollRightContainer.setBackgroundResource(R.drawable.ic_right_arrow_shadow);
            this.scrollLeftIcon.setImageResource(R.drawable.panel_ic_left_w);
            this.scrollRightIcon.setImageResource(R.drawable.panel_ic_right_w);
            this.collectTipButton.setBackgroundResource(R.drawable.ic_left_arrow_shadow);
            return;
        }
        this.scrollLeftContainer.setBackgroundResource(R.drawable.filter_ic_collect_tip_bg);
        this.scrollRightContainer.setBackgroundResource(R.drawable.filter_ic_collect_tip_bg_right);
        this.scrollLeftIcon.setImageResource(R.drawable.panel_ic_left_b);
        this.scrollRightIcon.setImageResource(R.drawable.panel_ic_right_b);
        this.collectTipButton.setBackgroundResource(R.drawable.filter_ic_collect_tip_bg);
    }


    public void setIFilterPanelLayoutLsn(LayoutListener layoutListener) {
        this.layoutListener = layoutListener;
    }

    View.OnClickListener scrollToStartClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            contentBar.smoothScrollToPosition(0);
        }
    };

    /**
     * Assumes an adapter is set; with no items the target position is -1.
     */
    View.OnClickListener scrollToEndClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            contentBar.smoothScrollToPosition(contentBar.getAdapter().getItemCount() - 1);
        }
    };

    /**
     * next true shows the scroll-to-end side. It does nothing while the container is already
     * visible, so the shown side can't switch mid-display. No hide timer is armed here; that
     * happens only when scrolling goes idle.
     */
    private void showExtraButton(boolean next) {
        if (this.extraButtonContainer.getVisibility() == View.VISIBLE) {
            return;
        }
        this.scrollRightContainer.setVisibility(next ? View.VISIBLE : View.GONE);
        this.scrollLeftContainer.setVisibility(next ? View.GONE : View.VISIBLE);
        this.mUiHandler.removeCallbacks(this.mHideRunnable);
        this.extraButtonContainer.clearAnimation();
        this.extraButtonContainer.setVisibility(View.VISIBLE);
        this.extraButtonContainer.startAnimation(this.fadeInAnimation);
        dismissCollectTipNow();
    }
    /**
     * Immediate, unanimated hide that also cancels any pending timed hide so it can't fire later.
     */
    final void hideExtraButton() {
        this.mUiHandler.removeCallbacks(this.mHideRunnable);
        this.extraButtonContainer.clearAnimation();
        this.extraButtonContainer.setVisibility(View.GONE);
    }
    /**
     * Each request waits 200ms, and if the tip is up it is faded out and shown again 200ms later.
     * For a request at 0ms, the fade-out starts at 200ms and a fresh tip appears at 400ms.
     */
    private FilterPanelContentBar.ContentBarListener contentBarListener = new FilterPanelContentBar.ContentBarListener() {
        @Override
        public void onCollectTipRequested() {
            mUiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (collectTipShowing) {
                        hideCollectTip();
                        mUiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showCollectTip();
                            }
                        }, 200);
                    } else {
                        showCollectTip();
                    }
                }
            }, 200);
        }
    };

    /**
     * Set when the tip is shown and cleared by dismissCollectTipNow. hideCollectTip clears it only
     * when its 200ms fade ends, so it stays true during that fade.
     */
    boolean collectTipShowing;
    Runnable hideCollectTipRunnable = new Runnable() {
        @Override
        public final void run() {
            FilterPanelLayout.this.hideCollectTip();
        }
    };

    /**
     * Hides the jump button and cancels any earlier auto-hide before restarting. The button fades
     * in over 100ms, then the icon scales from 0.8 to 1 about its centre with overshoot. The 1s
     * auto-hide counts from the start, not from the end of the animations.
     */
    final void showCollectTip() {
        hideExtraButton();
        this.collectTipButton.clearAnimation();
        this.collectTipIcon.clearAnimation();
        this.mUiHandler.removeCallbacks(this.hideCollectTipRunnable);
        this.collectTipButton.setVisibility(View.VISIBLE);
        AlphaAnimation collectContainerAnimation = new AlphaAnimation(0.0F, 1.0F);
        collectContainerAnimation.setDuration(100);
        collectContainerAnimation.setInterpolator(EaseInterpolators.easeInOutSoft());
        collectContainerAnimation.setAnimationListener(new AnimationListenerAdapter() {
            public void onAnimationEnd(Animation animation) {
                if (collectTipIcon != null) {
                    collectTipIcon.setVisibility(View.VISIBLE);
                    ScaleAnimation collectIconAnimation = new ScaleAnimation(0.8F, 1.0F, 0.8F, 1.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
                    collectIconAnimation.setDuration(100);
                    collectIconAnimation.setInterpolator(EaseInterpolators.easeOvershoot());
                    collectTipIcon.startAnimation(collectIconAnimation);
                }
            }
        });
        this.collectTipButton.startAnimation(collectContainerAnimation);
        this.mUiHandler.postDelayed(this.hideCollectTipRunnable, 1000);
        this.collectTipShowing = true;
    }


    /**
     * Tapping the tip scrolls to the list start, then removes the tip at once so its pending
     * auto-hide no longer fires.
     */
    View.OnClickListener collectTipClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            contentBar.smoothScrollToPosition(0);
            dismissCollectTipNow();
        }
    };


    /**
     * The button is set GONE before the fade starts; the flag and the icon are reset only in the
     * animation end callback.
     */
    final void hideCollectTip() {
        if (this.collectTipButton != null) {
            this.collectTipButton.clearAnimation();
            this.collectTipIcon.clearAnimation();
            this.collectTipButton.setVisibility(View.GONE);
            AlphaAnimation animation = new AlphaAnimation(1.0F, 0.0F);
            animation.setDuration(200);
            animation.setInterpolator(EaseInterpolators.easeInOutSoft());
            animation.setAnimationListener(new AnimationListenerAdapter() {
                public void onAnimationEnd(Animation animation) {
                    if (collectTipIcon != null) {
                        collectTipIcon.setVisibility(View.GONE);
                        collectTipShowing = false;
                    }
                }
            });
            this.collectTipButton.startAnimation(animation);
        }
    }

    /**
     * Unanimated dismiss that cancels the pending auto-hide. It is a no-op once the button is
     * GONE, including during a hideCollectTip fade, where the flag is left for the end of that
     * fade to clear.
     */
    final void dismissCollectTipNow() {
        if (this.collectTipButton.getVisibility() == View.GONE) {
            return;
        }
        this.mUiHandler.removeCallbacks(this.hideCollectTipRunnable);
        this.collectTipButton.setVisibility(View.GONE);
        this.collectTipIcon.setVisibility(View.GONE);
        this.collectTipShowing = false;
    }

    /**
     * 获取完全显示的第一个滤镜组的id
     */
    public long getFirstCompletelyVisibleItemGroupId() {
        // Returns -1 when no item is fully visible, and 0 for a position outside items, a non-item
        // view type or an item with no FilterInfo; otherwise it returns the item's label id. For
        // example, with three collected filters, positions 1 to 3 give noGroupId, while position 0
        // falls through to the view-type check.
        int position = this.contentBar.getFirstCompletelyVisibleItemPosition();
        if (position >= 0) {
            FilterPanelAdapter adapter = (FilterPanelAdapter) this.contentBar.getAdapter();
            if (position >= 0 && position < adapter.items.size()) {
                // 收藏区间内的位置返回常量
                boolean isCollectionSeparator = position > 0 && position <= adapter.collectedList.size();
                if (isCollectionSeparator) {
                    return FilterPanelConstants.noGroupId;
                }
                // 普通滤镜项返回其分组id
                else if (adapter.getItemViewType(position) == FilterPanelConstants.itemViewType) {
                    FilterInfo info = ((FilterPanelItem) adapter.items.get(position)).getFilterInfo();
                    if (info != null) {
                        return info.getLabelId();
                    }
                }
            }
            return 0L;
        }
        return -1L;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Each call with VISIBLE refreshes the adapter's filterable state, even if the layout was
        // already visible.
        if (visibility == View.VISIBLE && this.contentBar != null && this.contentBar.getAdapter() != null) {
            ((FilterPanelAdapter) this.contentBar.getAdapter()).refreshFilterableState();
        }
    }


    /**
     * 刷新滤镜panel
     */
    public final boolean refreshFilterPanel() {
        // Returns false without refreshing while hidden or before an adapter is set; otherwise it
        // passes on the adapter's own result.
        if (getVisibility() != View.VISIBLE || this.contentBar == null || this.contentBar.getAdapter() == null) {
            return false;
        }
        return ((FilterPanelAdapter) this.contentBar.getAdapter()).refreshFilterableState();
    }

    /**
     * Forces a full rebind of every item; a no-op before an adapter is set.
     */
    public final void notifyDataSetChanged() {
        if (contentBar.getAdapter() != null) {
            contentBar.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Notified by the scroll listener on scroll-state changes while neither scroll flag is set.
     */
    public interface LayoutListener {

        void onContentScrolled();
    }

}
