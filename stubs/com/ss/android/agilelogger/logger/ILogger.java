// Stand-in for the ALog SDK's ILogger: a sink that the printer hands each item to.
package com.ss.android.agilelogger.logger;

import com.ss.android.agilelogger.LogItem;

public interface ILogger {
    void append(LogItem item);

    void flush();

    void release();
}
