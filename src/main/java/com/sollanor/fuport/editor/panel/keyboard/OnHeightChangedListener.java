/*
 * Receives a height in pixels; SoftInputPopup passes the keyboard height, 0 when hidden.
 */
package com.sollanor.fuport.editor.panel.keyboard;

public abstract interface OnHeightChangedListener {
    public abstract void onHeightChanged(int height);
}
