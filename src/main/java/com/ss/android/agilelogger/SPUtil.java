/*
 * Keeps logger state in a SharedPreferences file named per process and opened on first use through
 * ALog's context. The last log path is also keyed by process name, while the clean timestamp uses
 * a fixed key; writes use synchronous commit().
 */
package com.ss.android.agilelogger;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.RestrictTo;

import com.ss.android.agilelogger.utils.ProcessUtils;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class SPUtil {
  private static final String ALOG_SP = "_ALOG_SP_";
  private static final String ALOG_LAST_LOG_PATH = "_ALOG_LAST_LOG_PATH_";
  private static final String LAST_CLEAN_TIMESTAMP = "_LAST_CLEAN_TIMESTAMP_";

  /**
   * Set by ensurePreference(), which each accessor calls first, so ALog.getContext() must be
   * available by then.
   */
  private static SharedPreferences sSP;

  static void setLastLogPath(String path) {
    ensurePreference();
    sSP.edit().putString(ALOG_LAST_LOG_PATH + ProcessUtils.getCurrentProcessName(ALog.getContext()),
      path).commit();
  }

  static void setLastCleanTimestamp(long timestamp) {
    ensurePreference();
    sSP.edit().putLong(LAST_CLEAN_TIMESTAMP, timestamp).commit();
  }

  static long getLastCleanTimeStamp() {
    ensurePreference();
    // Returns 0 when no clean time has been stored.
    return sSP.getLong(LAST_CLEAN_TIMESTAMP, 0);
  }

  static String getLastLogPath() {
    ensurePreference();
    return sSP.getString(ALOG_LAST_LOG_PATH + ProcessUtils.getCurrentProcessName(ALog.getContext()),
      "");
  }

  private static void ensurePreference() {
    if (sSP == null) {
      sSP = ALog.getContext().getSharedPreferences(
        ALOG_SP + ProcessUtils.getCurrentProcessName(ALog.getContext()), Context.MODE_PRIVATE);
    }
  }
}
