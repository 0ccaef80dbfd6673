/*
 * The caller passes the fragment that asks, along with the visibility it wants.
 */
package com.sollanor.fuport.uimodule.base;

import androidx.fragment.app.Fragment;

/** An activity with a bottom bar that the fragment it hosts may show or hide. */
public interface BottomBarActivity {
    void setBottomBarVisible(boolean visible, Fragment fragment);
}
