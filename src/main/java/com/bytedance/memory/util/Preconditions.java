/*
 * Guard helpers that throw NullPointerException naming the null argument, or IllegalStateException
 * with the message, when a check fails.
 */
package com.bytedance.memory.util;

public final class Preconditions {

  public static <T> T checkNotNull(T reference, String name) {
    if (reference == null) {
      throw new NullPointerException(name + " must not be null");
    }

    return reference;
  }

  public static void checkState(boolean condition, String message) {
    if (!condition) {
      throw new IllegalStateException(message);
    }
  }
}
