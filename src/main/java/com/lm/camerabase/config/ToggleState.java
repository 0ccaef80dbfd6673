/*
 * Mutable on/off holder, false until setEnabled stores a state.
 */
package com.lm.camerabase.config;

public final class ToggleState {
    public boolean enabled = false;

    public final void setEnabled(boolean state) {
        enabled = state;
    }
}
