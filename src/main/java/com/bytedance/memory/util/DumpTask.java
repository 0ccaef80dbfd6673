package com.bytedance.memory.util;

/**
 * A dump job that can be started and polled for its state.
 */
public interface DumpTask {

  void start();

  boolean isRunning();

  boolean isFinished();

  boolean isSupported();
}
