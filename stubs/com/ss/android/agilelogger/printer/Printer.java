// Stand-in for the ALog SDK's Printer interface.
package com.ss.android.agilelogger.printer;

import com.ss.android.agilelogger.LogItem;

public interface Printer {
    void println(LogItem item);

    void flush();

    void release();
}
