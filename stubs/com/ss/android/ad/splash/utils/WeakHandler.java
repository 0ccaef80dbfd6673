// Stand-in for the splash-ad SDK's WeakHandler (outside SDK, not served): the vendor common utility's
// WeakHandler, which passes messages to its IHandler while that is still referenced elsewhere.
package com.ss.android.ad.splash.utils;

import android.os.Looper;

public class WeakHandler extends com.bytedance.common.utility.collection.WeakHandler {
    public interface IHandler extends com.bytedance.common.utility.collection.WeakHandler.IHandler {
    }

    public WeakHandler(Looper looper, IHandler handler) {
        super(looper, handler);
    }
}
