/*
 * Limits drag reordering in the panel list to vertical drags between items of the same view type.
 * When restrictRange is set, only targets inside the provider's start..end positions are allowed.
 * Accepted moves go to the provider's onItemMove. While drawing a dragged item in a vertical
 * LinearLayoutManager, it re-reads the range and holds the item still vertically at either edge.
 */
package com.sollanor.fuport.filter.filterpanel.manage;

import android.graphics.Canvas;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sollanor.fuport.filter.view.recycler.swipe.ItemDragCallback;

public final class DragCallback extends ItemDragCallback {
    private DragRangeProvider provider;
    boolean restrictRange;

    int mDragStartPosition;

    int dragEndPosition;

    public DragCallback(DragRangeProvider dragProvider) {
        super(dragProvider);
        this.provider = dragProvider;
    }


    @Override
    public int interpolateOutOfBoundsScroll(RecyclerView recyclerView, int viewSize, int amount, int totalSize, long msSinceStartScroll) {
        // The cast applies to signum only, so the step is a constant tenth of the view size:
        // viewSize 800 gives 80 for a positive amount, -80 for a negative one and 0 for zero.
        return (int) Math.signum(amount) * viewSize / 10;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // 3 is ItemTouchHelper.UP | DOWN; swipe flags are 0, so swiping is off.
        return makeMovementFlags(3, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        if (source.getItemViewType() != target.getItemViewType()) {
            return false;
        } else {
            if (restrictRange) {
                int toPos = target.getAdapterPosition();
                if (toPos >= this.provider.getStartPosition() && toPos <= this.provider.getEndPosition()) {
                    this.provider.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
                }
            } else {
                this.provider.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
            }

            // true is returned even when a target outside the range was not forwarded.
            return true;
        }
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        float mdY = dY;
        if (layoutManager instanceof LinearLayoutManager && ((LinearLayoutManager) layoutManager).getOrientation() == LinearLayoutManager.VERTICAL) {
            int mAdapterPosition = viewHolder.getAdapterPosition();
            this.mDragStartPosition = this.provider.getStartPosition();
            if (this.restrictRange) {
                this.dragEndPosition = this.provider.getEndPosition();
            } else {
                //noinspection ConstantConditions
                this.dragEndPosition = recyclerView.getAdapter().getItemCount() - 1;
            }

            // 拖到可拖区域首尾时，禁止继续向外移动
            if (this.mDragStartPosition == this.dragEndPosition || mAdapterPosition == this.mDragStartPosition && dY <= 0.0F || mAdapterPosition == this.dragEndPosition && dY >= 0.0F) {
                // With start 2 and end 5, the item at 2 pulled up (dY -30) or the item at 5 pulled
                // down (dY 30) is drawn with dY 0; dX is passed on unchanged.
                mdY = 0f;
            }
        }
        super.onChildDraw(c, recyclerView, viewHolder, dX, mdY, actionState, isCurrentlyActive);
    }

}
