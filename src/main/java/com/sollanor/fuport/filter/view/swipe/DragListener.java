/*
 * ItemDragCallback turns off long-press drag, so drags begin only through calls like this.
 */
package com.sollanor.fuport.filter.view.swipe;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Starts dragging an item (a long press on a favourite in the manage list).
 */
public interface DragListener {
    void onStartDrag(RecyclerView.ViewHolder holder);
}
