/*
 * Lets a parent learn when a child fragment attaches or detaches.
 */
package com.sollanor.fuport.uimodule.activity;

public interface FragmentHost {
    void onChildAttached(UiFragment fragment);

    void onChildDetached();
}
