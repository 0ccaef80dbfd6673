/*
 * Static logging facade that forwards every message and error to a swappable delegate, read once
 * per call, with DefaultLog as the starting delegate.
 */
package com.bytedance.memory.util;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class MemoryLog {

  static boolean debugEnabled = false;
  private static volatile LogDelegate logDelegate = new DefaultLog();

  static final class DefaultLog implements LogDelegate {
    @Override
    public void logMessage(@NonNull String message, @NonNull Object... args) {
      // Formatting is skipped unless this is a debug build or debugEnabled is set, so release
      // builds pay no String.format cost.
      if (BuildConfig.DEBUG || debugEnabled) {
        String formattedMsg = String.format(message, args);
        if (formattedMsg.length() >= 4000) {
          formattedMsg.split("\n", -1);
        }
      }
    }

    @Override
    public void logError(@Nullable Throwable exception, @NonNull String message, @NonNull Object... args) {
      // Appends the throwable's stack trace after the formatted message and sends the result
      // through the same debug gate.
      logMessage(String.format(message, args) + "\n" + Log.getStackTraceString(exception));
    }
  }

  public interface LogDelegate {
    void logMessage(@NonNull String message, @NonNull Object... args);

    void logError(@Nullable Throwable exception, @NonNull String message, @NonNull Object... args);
  }

  public static void logMessage(@NonNull String message, @NonNull Object... args) {
    // Reading the volatile field once keeps the null check and the call on the same delegate.
    LogDelegate delegate = logDelegate;
    if (delegate == null) {
      return;
    }
    delegate.logMessage(message, args);
  }

  public static void logError(@Nullable Throwable t,@NonNull String message, @NonNull Object... args) {
    LogDelegate delegate = logDelegate;
    if (delegate == null) {
      return;
    }
    delegate.logError(t, message, args);
  }
}
