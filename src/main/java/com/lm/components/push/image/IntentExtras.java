/*
 * Reads typed values from an Intent's extras Bundle. Each reader falls back to a default, or to -1
 * for longs, when the intent has no extras, the key is absent, or the stored type cannot be used.
 * The numeric readers also accept numbers stored as strings.
 */
package com.lm.components.push.image;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import org.jetbrains.annotations.NotNull;

/**
 * Extra信息取出方法。
 */
public final class IntentExtras {
  public static String getStringExtra(@NonNull Intent intent, @NotNull String key, @NotNull String defaultValue){
    Bundle bundle = intent.getExtras();
    if (null == bundle) return defaultValue;
    Object valueObject = bundle.get(key);
    if (null == valueObject) return defaultValue;
    if (valueObject instanceof String) {
      return (String)valueObject;
    } else {
      return defaultValue;
    }
  }
  /**
   * Parses a string value, so "42" gives 42 and "abc" gives defaultValue.
   */
  public static int getIntExtra(@NonNull Intent intent, String key, int defaultValue) {
    Bundle bundle = intent.getExtras();
    if (null == bundle) return defaultValue;
    Object valueObject = bundle.get(key);
    if (null == valueObject) return defaultValue;
    if (valueObject instanceof String) {
      try {
        return Integer.parseInt((String) valueObject);
      } catch (NumberFormatException e) {
        return defaultValue;
      }

    } else {
      try {
        // Only an Integer unboxes here; a Long or any other type throws ClassCastException, and
        // the method returns defaultValue.
        return (int) valueObject;
      } catch (ClassCastException e) {
        return defaultValue;
      }
    }
  }
  /**
   * Every failure returns -1, so a stored -1 looks the same to the caller as a missing key.
   */
  public static long getLongExtra(Intent intent, String key) {
    Bundle bundle = intent.getExtras();
    if (null == bundle) return -1;
    Object valueObject = bundle.get(key);
    if (null == valueObject) return -1;
    if (valueObject instanceof String) {
      try {
        return Long.parseLong((String) valueObject);
      } catch (NumberFormatException e) {
        return -1;
      }

    } else if (valueObject instanceof Integer) {
      // An Integer is widened first, so 7 becomes 7L, because the cast below accepts only a Long.
      return (int)valueObject;
    } else {
      try {
        return (long) valueObject;
      } catch (ClassCastException e) {
        return -1;
      }
    }
  }
}
