/*
 * Return true once the item has moved; ItemDragCallback passes this back as onMove's result.
 */
package com.sollanor.fuport.filter.view.recycler.swipe;

/**
 * Moves one item of a list to another position while it is dragged.
 */
public interface ItemMoveListener {
    boolean onItemMove(int fromPosition, int toPosition);
}
