/*
 * Hosts the filter manage panel, a vertical, bottom-stacked RecyclerView. Its ManageAdapter is
 * filled from FilterDataCenter at construction and registered there for updates until the view is
 * detached. Items are reordered by drag through an ItemTouchHelper whose DragCallback keeps moves
 * inside the adapter's start and end positions. The panel hides with a 200 ms animation when its
 * top empty area is touched, or when the list is flung toward the start while already at its top.
 * hide() drops it at once with no animation or callback. The item animator is detached while the
 * panel hides and put back once the show animation ends.
 */
package com.sollanor.fuport.filter.filterpanel.manage;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sollanor.fuport.common.bitmap.ScreenInfo;
import com.sollanor.fuport.filter.data.data.FilterDataCenter;
import com.sollanor.fuport.filter.filterpanel.animator.FadeItemAnimator;
import com.sollanor.fuport.filter.view.swipe.DragListener;
import com.sollanor.fuport.libfilter.R;
import com.sollanor.fuport.uimodule.anim.AnimationHelper;
import com.sollanor.fuport.uimodule.anim.AnimationListenerAdapter;
import com.sollanor.fuport.uimodule.anim.EaseInterpolators;
import com.sollanor.fuport.uimodule.activity.DecorateFragment;
import com.lm.components.utils.DeviceUtils;
import com.lm.components.utils.DisplayUtils;

import java.lang.ref.WeakReference;

/**
 * 滤镜管理面板：支持拖拽排序，快速上拉或点击顶部空白区域收起
 */
public class FilterPanelManageLayout extends FrameLayout {
    /**
     * Told when the panel starts hiding with animation, when the show animation ends, and when the
     * adapter reports an item click; may be null.
     */
    public FilterPanelManageLayout.Listener listener;

    public ManageAdapter adapter;

    /**
     * Must be set before the adapter reports a new collection, since only the referenced fragment,
     * not the reference itself, is null-checked.
     */
    public WeakReference<DecorateFragment> mParent;

    /**
     * 滤镜快速上拉手势的触发灵敏度
     */
    int flingThreshold = DisplayUtils.dpToPx(1000);
    /**
     * 是否滚动到了最顶部
     */
    boolean isAtTop;

    @Override
    protected void onDetachedFromWindow() {
        // Stops the shared data center from pushing list updates to this adapter after detach.
        FilterDataCenter.getInstance().removePanelListener(adapter);
        super.onDetachedFromWindow();
    }

    /**
     * 监听是否滚动到top，用于快速上拉手势收起面板
     */
    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Being at the top is captured when the drag begins, not when the fling happens.
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING)
                isAtTop = !mRecyclerView.canScrollVertically(-1);
        }
    };

    RecyclerView.OnFlingListener flingListener = new RecyclerView.OnFlingListener() {
        @Override
        public final boolean onFling(int velocityX, int velocityY) {
            // flingThreshold is 1000 dp in pixels; at density 3 that is 3000, so a velocityY of
            // -3500 hides the panel and -2000 does not. Returning false leaves the fling to
            // RecyclerView.
            if (isAtTop && velocityY < -flingThreshold)
                hidePanel();
            return false;
        }
    };

    public final void hidePanel() {
        // Only hidePanel writes lastToggleTime, so a second animated hide within 500 ms of the
        // previous one is ignored; clearAnimation stops a show that is still running.
        if (this.rootView != null && this.isPanelShown && SystemClock.uptimeMillis() - lastToggleTime > 500L) {
            this.clearAnimation();
            this.startAnimation(this.hideAnimation);
            // The flag drops at once, but the view becomes GONE only when the hide animation ends,
            // through hideAnimationListener.
            this.isPanelShown = false;
            this.lastToggleTime = SystemClock.uptimeMillis();
            if (this.listener != null) {
                this.listener.onPanelHide();
            }
        }
    }

    /**
     * 不播放动画，直接隐藏面板
     */
    public final void hide() {
        if (this.isPanelShown) {
            this.isPanelShown = false;
            // Same end state as the animated path, but onPanelHide is not called and
            // lastToggleTime is unchanged.
            this.mRecyclerView.setItemAnimator(null);
            this.setVisibility(View.GONE);
        }

    }

    /**
     * Starting at 0 lets the first hide pass the 500 ms check.
     */
    private long lastToggleTime = 0L;

    /**
     * inflate with a non-null root returns that root, so this refers to the layout itself.
     */
    public View rootView;

    /**
     * Public so the owner can start it; its listener makes the panel visible at start and restores
     * the item animator at end.
     */
    public Animation showAnimation;

    private Animation hideAnimation;

    private Handler mUiHandler;

    /**
     * Both hide paths do nothing while this is false and clear it when they run.
     */
    public boolean isPanelShown;

    public RecyclerView mRecyclerView;

    Context mContext;

    /**
     * 拖拽排序
     */
    ItemTouchHelper itemTouchHelper;

    FadeItemAnimator itemAnimator;

    private LinearLayoutManager layoutManager;

    /**
     * 手势拖拽回调监听
     */
    DragListener dragStarter;

    AnimationListenerAdapter hideAnimationListener;

    AnimationListenerAdapter showAnimationListener;

    ManageAdapter.ManageCallback adapterListener;

    public FilterPanelManageLayout(@NonNull Context context) {
        this(context, null);
    }

    public FilterPanelManageLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FilterPanelManageLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.hideAnimationListener = new AnimationListenerAdapter() {
            @Override
            public final void onAnimationStart(@Nullable Animation animation) {
                // Item animations are off while the panel slides away.
                mRecyclerView.setItemAnimator(null);
            }

            @Override
            public final void onAnimationEnd(@Nullable Animation animation) {
                // GONE after the animation, so the hidden panel no longer takes space or touches.
                FilterPanelManageLayout.this.setVisibility(View.GONE);
            }
        };
        this.showAnimationListener = new AnimationListenerAdapter() {
            @Override
            public final void onAnimationStart(@Nullable Animation animation) {
                // Set at start so the show animation can be seen.
                FilterPanelManageLayout.this.setVisibility(View.VISIBLE);
            }

            @Override
            public final void onAnimationEnd(@Nullable Animation animation) {
                if (FilterPanelManageLayout.this.listener != null) {
                    FilterPanelManageLayout.this.listener.onPanelShown();
                }

                // Item changes animate again only once the panel is fully shown.
                FilterPanelManageLayout.this.mRecyclerView.setItemAnimator(FilterPanelManageLayout.this.itemAnimator);
            }
        };
        this.dragStarter = new DragListener() {
            @Override
            public void onStartDrag(RecyclerView.ViewHolder holder) {
                // itemTouchHelper is assigned later in this constructor; this runs only when the
                // adapter asks to start a drag.
                FilterPanelManageLayout.this.itemTouchHelper.startDrag(holder);
            }
        };
        this.adapterListener = new ManageAdapter.ManageCallback() {
            @Override
            public final void onCollectionAdded() {
                if (FilterPanelManageLayout.this.mParent.get() != null) {
                    FilterPanelManageLayout.this.mParent.get().showNetworkTip(FilterPanelManageLayout.this.mContext.getResources().getString(R.string.str_filter_collected_tips));
                }

            }

            @Override
            public final void onItemClicked() {
                if (FilterPanelManageLayout.this.listener != null) {
                    FilterPanelManageLayout.this.listener.onCollectionChanged();
                }

            }
        };
        this.mContext = context;
        this.mUiHandler = new Handler(Looper.getMainLooper());
        // Both animations last 200 ms; the listeners above are passed in here, so they must be
        // created before these calls.
        this.showAnimation = AnimationHelper.loadAnimation(R.anim.anim_choosed_show, 200L, this.showAnimationListener);
        this.showAnimation.setInterpolator(EaseInterpolators.easeOutSoft());
        this.hideAnimation = AnimationHelper.loadAnimation(R.anim.anim_choosed_hide, 200L, this.hideAnimationListener);
        this.hideAnimation.setInterpolator(EaseInterpolators.easeInStrong());

        this.rootView = LayoutInflater.from(context).inflate(R.layout.filter_pannel_manage_layout, this);

        this.mRecyclerView = rootView.findViewById(R.id.rv_filter_manage);
        this.layoutManager = new LinearLayoutManager(this.mContext, RecyclerView.VERTICAL, false);

        // Items are laid out from the bottom, so a short list sits against the panel's lower edge.
        this.layoutManager.setStackFromEnd(true);
        this.mRecyclerView.setLayoutManager(this.layoutManager);

        this.mRecyclerView.setHasFixedSize(false);
        this.adapter = new ManageAdapter(this.mRecyclerView, this.mContext, this.dragStarter, this.adapterListener);

        // 初始化时先主动取一次数据
        this.adapter.updateData(FilterDataCenter.getInstance().filterPanel.filterList, FilterDataCenter.getInstance().filterPanel.collectedList);
        this.mRecyclerView.setAdapter(this.adapter);
        this.mRecyclerView.scrollToPosition(0);
        FilterDataCenter.getInstance().addPanelListener(this.adapter);
        this.itemAnimator = new FadeItemAnimator();
        // Add and remove durations are set through the inherited setters; the two fields below are
        // what the animator's getItemMoveDuration and getChangeDuration return, 50 ms each.
        this.itemAnimator.setAddDuration(100);
        this.itemAnimator.setRemoveDuration(100);
        this.itemAnimator.setMoveDuration(150);
        this.itemAnimator.changeDuration = 50;
        this.itemAnimator.moveDuration = 50;
        this.itemAnimator.setSupportsChangeAnimations(false);
        this.mRecyclerView.setItemAnimator(this.itemAnimator);

        // 限制拖拽范围
        DragCallback dragCallback = new DragCallback(this.adapter);
        int endPosition = this.adapter.getEndPosition();
        // The adapter's start, and its end while restrictRange is set, are read again on every
        // vertical drag draw, so later data changes still move the range.
        dragCallback.restrictRange = true;
        dragCallback.dragEndPosition = endPosition;
        dragCallback.mDragStartPosition = this.adapter.getStartPosition();
        this.itemTouchHelper = new ItemTouchHelper(dragCallback);
        this.itemTouchHelper.attachToRecyclerView(this.mRecyclerView);
        // The scroll listener records isAtTop when a drag begins; the fling listener reads it to
        // decide whether to hide.
        this.mRecyclerView.addOnScrollListener(this.scrollListener);
        this.mRecyclerView.setOnFlingListener(this.flingListener);
        // 长屏设备上固定列表高度
        float ratio = (float) DeviceUtils.getScreenHeight() / (float) ScreenInfo.getDisplayMetrics().widthPixels;
        // The ratio is screen height over width: 2400 by 1080 gives about 2.22, so the list area
        // is fixed at 420 dp; 1920 by 1080 gives about 1.78 and keeps the layout's height.
        if (ratio >= 2.0F) {
            ViewGroup.LayoutParams params = this.rootView.findViewById(R.id.fl_recycler_view).getLayoutParams();
            params.height = DisplayUtils.dpToPx(420F);
            this.rootView.findViewById(R.id.fl_recycler_view).setLayoutParams(params);
        }

        // 点击顶部空白区域隐藏面板
        this.rootView.findViewById(R.id.top_empty_view).setOnTouchListener(new OnTouchListener() {
            @Override
            public final boolean onTouch(View view, MotionEvent event) {
                // Returning true consumes every event, so touches on this area never reach the
                // views behind it.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    hidePanel();
                }

                return true;
            }
        });
    }

    /**
     * onPanelHide comes only from hidePanel, before its animation runs; onPanelShown comes at the
     * end of showAnimation; onCollectionChanged comes on each adapter item click.
     */
    public interface Listener {
        void onPanelHide();

        void onPanelShown();

        void onCollectionChanged();
    }
}
