/*
 * An ItemTouchHelper callback for reordering. Draggable holders may be dragged in any direction
 * and swiping is off. Each step of a drag goes to ItemMoveListener as a pair of adapter positions,
 * and its answer tells ItemTouchHelper whether the move happened.
 */
package com.sollanor.fuport.filter.view.recycler.swipe;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.sollanor.fuport.filter.view.swipe.Draggable;

/**
 * Drag without swipe: only Draggable items move, the drag is started by the list itself (not by a
 * long press here), and each move goes to the ItemMoveListener.
 */
public class ItemDragCallback extends ItemTouchHelper.Callback {

    private final ItemMoveListener listener;

    public ItemDragCallback(ItemMoveListener listener) {
        this.listener = listener;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Other holders get no flags, so ItemTouchHelper never picks them up.
        if (!(viewHolder instanceof Draggable)) {
            return 0;
        }
        // The swipe flags are 0, so onSwiped has nothing to handle.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        return listener.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // With long press off, a drag starts only when code calls ItemTouchHelper.startDrag for
        // the holder.
        return false;
    }
}
