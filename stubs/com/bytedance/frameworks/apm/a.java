// Stand-in for the APM SDK's plugin module base (shortened name): keeps the context it is
// initialised with and whether it was started; subclasses add their work.
package com.bytedance.frameworks.apm;

import android.content.Context;

import com.bytedance.services.apm.api.i;

public abstract class a {
    protected Context mContext;
    protected volatile boolean mStarted;

    public void init(Context context) {
        mContext = context;
    }

    public void start() {
        mStarted = true;
    }

    public void notifyParams(i params) {
    }

    public boolean isOnlyMainProcess() {
        return true;
    }
}
