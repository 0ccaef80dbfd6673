/*
 * Empty marker interface that UiFragment implements; it declares no methods.
 */
package com.sollanor.fuport.uimodule.activity;

public interface FragmentMarker {
}
