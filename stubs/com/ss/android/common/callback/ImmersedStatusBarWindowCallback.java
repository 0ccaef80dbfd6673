// Stand-in for the ss common utility's ImmersedStatusBarWindowCallback (outside SDK, not served): wraps a window's
// callback (appcompat's WindowCallbackWrapper passes every call on) and also tells the listener
// when the window attributes change.
package com.ss.android.common.callback;

import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.view.WindowCallbackWrapper;

public class ImmersedStatusBarWindowCallback extends WindowCallbackWrapper {
    public interface OnWindowAttributesChangedCallback {
        void onWindowAttributesChanged(WindowManager.LayoutParams attrs);
    }

    private final OnWindowAttributesChangedCallback mListener;

    public ImmersedStatusBarWindowCallback(Window.Callback wrapped, OnWindowAttributesChangedCallback listener) {
        super(wrapped);
        mListener = listener;
    }

    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams attrs) {
        super.onWindowAttributesChanged(attrs);
        if (mListener != null) {
            mListener.onWindowAttributesChanged(attrs);
        }
    }
}
