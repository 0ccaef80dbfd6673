/*
 * The log sink's calls: init with the debug switch, println for one line with its level and tag,
 * and flush.
 */
package com.android.log;

/**
 * Log-file service that a host may register with the ServiceLocator; when one is registered the
 * app's log lines go to it instead of the local ALog set-up.
 */
public interface ALogService extends LogApi {

    void init(boolean debug);

    void println(int level, String tag, String msg);

    void flush();
}
