/*
 * Thread factory that gives every thread it creates the same name, "MemoryWidget_" plus the
 * suffix, e.g. CheckToDump yields MemoryWidget_CheckToDump.
 */
package com.bytedance.memory.util;

import androidx.annotation.NonNull;

import java.util.concurrent.ThreadFactory;

public final class NamedThreadFactory implements ThreadFactory {

  private final String mThreadName;

  public NamedThreadFactory(@NonNull String name) {
    this.mThreadName = "MemoryWidget_" + name;
  }

  @Override
  public Thread newThread(@NonNull Runnable r) {
    return new Thread(r, this.mThreadName);
  }
}
