/*
 * Static logging front that adds the prefix "Cvlib-" to every tag and forwards each call to an
 * ICvlibLog. It uses the logger given to setLog, or a built-in default whose methods do nothing
 * while none is set. Debug messages are forwarded only while the public DEBUG flag is true.
 */
package com.lm.cvlib.utils;

import com.lm.cvlib.CvlibManager;

public class CvlibLog {
  public static boolean DEBUG = true;

  private static final String TAG = "Cvlib-";
  private static final CvlibManager.ICvlibLog sDefaultLog;

  static {
    sDefaultLog = new DefaultLog();
  }

  private static CvlibManager.ICvlibLog sExtrnalLog;
  /**
   * Passing null restores the silent default, because each logging call picks its logger at the
   * time of the call.
   */
  public static void setLog(CvlibManager.ICvlibLog sExtrnalLog) {
    CvlibLog.sExtrnalLog = sExtrnalLog;
  }
  public static void i(String tag, String msg) {
    CvlibManager.ICvlibLog log = sExtrnalLog == null ? sDefaultLog : sExtrnalLog;
    log.i(TAG + tag, msg);
  }

  public static void e(String tag, String msg) {
    CvlibManager.ICvlibLog log = sExtrnalLog == null ? sDefaultLog : sExtrnalLog;
    log.e(TAG + tag, msg);
  }

  public static void e(String tag, String msg, Throwable throwable) {
    CvlibManager.ICvlibLog log = sExtrnalLog == null ? sDefaultLog : sExtrnalLog;
    log.e(TAG + tag, msg, throwable);
  }

  public static void d(String tag, String msg) {
    if (DEBUG) {
      CvlibManager.ICvlibLog log = sExtrnalLog == null ? sDefaultLog : sExtrnalLog;
      log.d(TAG + tag, msg);
    }
  }

  /**
   * Fallback logger. Every method has an empty body, so all output is dropped until setLog
   * supplies a real logger.
   */
  static class DefaultLog implements CvlibManager.ICvlibLog {

    @Override public void i(String tag, String msg) {

    }

    @Override public void e(String tag, String msg) {

    }

    @Override public void e(String tag, String msg, Throwable throwable) {

    }

    @Override public void d(String tag, String msg) {

    }
  }
}
