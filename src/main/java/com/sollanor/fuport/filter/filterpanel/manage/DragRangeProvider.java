/*
 * Supplies the inclusive adapter-position range a drag may use and receives the resulting moves.
 */
package com.sollanor.fuport.filter.filterpanel.manage;

import com.sollanor.fuport.filter.view.recycler.swipe.ItemMoveListener;

public interface DragRangeProvider extends ItemMoveListener {

    int getStartPosition();

    int getEndPosition();

}
