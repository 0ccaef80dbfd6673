package com.sollanor.fuport.filter.view.swipe;

/**
 * Marks the view holders that may be dragged.
 */
public interface Draggable {
}
