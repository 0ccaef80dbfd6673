/*
 * Horizontal RecyclerView of filter items that keeps the selected item on screen. The adapter
 * reports selections through contentBarCallback, which calls ensureItemVisible. It reports
 * collection changes the same way, and they go on to the ContentBarListener that FilterPanelLayout
 * supplies. An ApplyFilterEvent from the event bus becomes the same item click the adapter
 * handles. Detaching unregisters the adapter from FilterDataCenter and the event listener from the
 * bus.
 */
package com.sollanor.fuport.filter.filterpanel;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sollanor.fuport.common.bitmap.ScreenInfo;
import com.sollanor.fuport.common.effectstg.FilterInfo;
import com.sollanor.fuport.common.events.ApplyFilterEvent;
import com.sollanor.fuport.filter.data.FilterUiDataManager;
import com.sollanor.fuport.filter.data.data.FilterDataCenter;
import com.sollanor.fuport.filter.db.FilterStorage;
import com.sollanor.fuport.filter.filterpanel.animator.ScaleFadeItemAnimator;
import com.sollanor.fuport.filter.prefs.ScrollOffsetTracker;
import com.sollanor.fuport.filter.report.FilterReport;
import com.lm.components.thread.event.Event;
import com.lm.components.thread.event.EventBus;
import com.lm.components.thread.event.EventListener;
import com.lm.components.utils.DisplayUtils;

public class FilterPanelContentBar extends RecyclerView {


    /**
     * Asked to show the collect tip each time the adapter reports a collection change.
     */
    interface ContentBarListener{
        void onCollectTipRequested();
    }
    public FilterPanelAdapter adapter;
    public Context mContext;

    private Handler mUiHandler;
    ContentBarListener contentBarListener;

    LinearLayoutManager layoutManager;
    private ScrollOffsetTracker collectionHelper;
    public FilterPanelContentBar(Context context) {
        this(context, null);
    }

    public FilterPanelContentBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FilterPanelContentBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        this.mUiHandler = new Handler(Looper.getMainLooper());
        this.layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        // Keeps the items pinned to the end of the bar while they don't fill its width.
        layoutManager.setStackFromEnd(true);

        setLayoutManager(layoutManager);
        setHasFixedSize(false);
        ScaleFadeItemAnimator itemAnimator = new ScaleFadeItemAnimator();
        itemAnimator.setAddDuration(220);
        itemAnimator.setRemoveDuration(280);
        itemAnimator.setMoveDuration(280);
        // With change animations off, item updates rebind in place; only add, remove and move
        // animate.
        itemAnimator.setSupportsChangeAnimations(false);
        setItemAnimator(itemAnimator);

        collectionHelper = new ScrollOffsetTracker(this);
    }

    public FilterPanelAdapter.FilterPanelCallback contentBarCallback = new FilterPanelAdapter.FilterPanelCallback() {
        @Override
        public final void onItemSelected(int position) {
            ensureItemVisible(position);
        }

        @Override
        public final void onCollectionChanged() {
            if (contentBarListener != null) {
                contentBarListener.onCollectTipRequested();
            }
        }
    };

    /**
     * The cast relies on this listener being registered under the ApplyFilterEvent key, the key it
     * is removed with on detach. Nothing happens before an adapter is set, or when FilterStorage
     * can't resolve the id.
     */
    public EventListener applyFilterEventListener = new EventListener() {
        @Override
        public final void onEvent(Event event) {
            ApplyFilterEvent applyEvent = (ApplyFilterEvent) event;
            if (adapter != null) {
                FilterPanelAdapter panelAdapter = adapter;
                long filterId = applyEvent.filterId;
                String filterName = applyEvent.filterName;
                FilterInfo info = FilterStorage.InstanceHolder.instance.getFilterById(filterId);
                if (info != null) {
                    // Replays the selection as an item click at the filter's position, then
                    // reports it under the name carried by the event.
                    panelAdapter.onItemClick(panelAdapter.findPosition(filterId, false), info, false);
                    FilterReport.reportFilterSelect(info, filterName);
                }
            }
        }
    };

    /**
     * Unregisters before super so the data center and event bus stop calling into a detached bar.
     */
    @Override
    public void onDetachedFromWindow() {
        FilterDataCenter.getInstance().removeFilterListener(this.adapter);
        EventBus.Holder.instance.removeListener("ApplyFilterEvent", this.applyFilterEventListener);
        super.onDetachedFromWindow();
    }

    public void setContentBarLsn(ContentBarListener contentBarLsn){
        this.contentBarListener = contentBarLsn;
    }

    /**
     * A laid-out item within 20dp of either display edge gets a 90dp smooth scroll in the matching
     * direction. An item that isn't laid out is jumped to instead, with an offset that depends on
     * which side of the visible range it lies.
     */
    public final void ensureItemVisible(int position) {
        int scrollOffset = DisplayUtils.dpToPx(90.0f);
        int targetMargin = DisplayUtils.dpToPx(20.0f);
        View child = this.layoutManager.findViewByPosition(position);
        if (child != null) {
            if (child.getLeft() < targetMargin) {
                smoothScrollBy(-scrollOffset, 0);
            } else if (child.getRight() > ScreenInfo.getDisplayMetrics().widthPixels - targetMargin) {
                smoothScrollBy(scrollOffset, 0);
            }
        } else if (position < layoutManager.findFirstVisibleItemPosition()) {
            scrollToPositionWithOffset(position, targetMargin);
        } else if (position > layoutManager.findLastVisibleItemPosition()) {
            // The offset is display width minus the margin minus one item width. For example, on a
            // 1080px display at density 3 with 300px items it is 1080 - 60 - 300 = 720.
            scrollToPositionWithOffset(position, (ScreenInfo.getDisplayMetrics().widthPixels - targetMargin) - FilterUiDataManager.filterItemWidth);
        }
    }

    /**
     * Posted to the main looper, so the jump runs after the current message; if layoutManager is
     * null by then the jump is dropped.
     */
    public final void scrollToPositionWithOffset(final int position, final int offset) {
        this.mUiHandler.post(new Runnable() {
            @Override
            public final void run() {
                if (layoutManager != null) {
                    layoutManager.scrollToPositionWithOffset(position, offset);
                }
            }
        });
    }

    @Override
    public void onScrollStateChanged(int state) {
        // The edge glow is off while the bar is narrower than the display.
        if (state == RecyclerView.SCROLL_STATE_DRAGGING) {
            // Checked only when a drag starts: a 900px bar on a 1080px display gives 180 > 0, and
            // the chosen mode stays until the next drag.
            if (ScreenInfo.getDisplayMetrics().widthPixels - getWidth() > 0) {
                setOverScrollMode(View.OVER_SCROLL_NEVER);
            } else {
                setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
            }
        }
    }

    /**
     * Returns -1 without a layout manager; the layout manager itself also returns -1 when no item
     * is fully visible.
     */
    public int getFirstCompletelyVisibleItemPosition() {
        if (this.layoutManager != null) {
            return this.layoutManager.findFirstCompletelyVisibleItemPosition();
        }
        return -1;
    }
}
