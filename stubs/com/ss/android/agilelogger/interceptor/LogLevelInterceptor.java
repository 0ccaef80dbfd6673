// Stand-in for the ALog SDK's LogLevelInterceptor: keeps items at or above the set level.
package com.ss.android.agilelogger.interceptor;

import android.util.Log;

import com.ss.android.agilelogger.LogItem;

public class LogLevelInterceptor implements Interceptor {
    private int mLevel = Log.VERBOSE;

    public void setLevel(int level) {
        mLevel = level;
    }

    @Override
    public boolean intercept(LogItem item) {
        return item != null && item.mLevel >= mLevel;
    }
}
