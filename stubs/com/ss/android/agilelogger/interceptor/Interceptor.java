// Stand-in for the ALog SDK's Interceptor: returns false to drop a log item.
package com.ss.android.agilelogger.interceptor;

import com.ss.android.agilelogger.LogItem;

public interface Interceptor {
    boolean intercept(LogItem item);
}
