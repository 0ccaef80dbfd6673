/*
 * Shows a message with type, duration and position, or dismisses it.
 */
package com.sollanor.fuport.uimodule.activity;

public interface MessageHost {
    void showMessage(String msg, int type, int milli, int position);

    void dismissMessage();
}
