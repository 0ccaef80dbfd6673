/*
 * Callback that receives a single changed position as an int.
 */
package com.sollanor.fuport.filter.filterpanel;

public interface FilterPositionListener {
    void onPositionChanged(int position);
}
