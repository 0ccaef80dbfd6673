/*
 * Holds the settings for a memory-dump feature as public mutable fields: a debug flag, an on/off
 * switch, heap and threshold numbers, a check interval and two caller-supplied predicate hooks.
 * Builder keeps its own private copy of each setting with the same defaults. build() copies them
 * into a new config, so a builder can be changed after building without touching configs already
 * made.
 */
package com.bytedance.memory.model;

import androidx.annotation.NonNull;

import java.io.Serializable;

public class MemoryWidgetConfig implements Serializable {

  public boolean mIsDebug;

  // 泄漏检测开关, 默认false。
  public boolean dumpEnabled = false;

  // 最大回收heap, 默认200m。
  public int maxHeapMb = 200;

  // dump阈值，用于检测，默认90表示90%。
  public int threshold = 90;

  // dump阈值检测时间间隔，默认1
  public int interval = 1;

  /**
   * Stays null unless set through the builder, so code that calls check() has to allow for a
   * missing condition.
   */
  public AnalyzeCondition analyzeCondition;

  public DumpCondition dumpCondition;

  @NonNull
  public static Builder builder() {
    return new Builder();
  }

  public interface DumpCondition {
    boolean check();
  }

  public interface AnalyzeCondition {
    boolean check();
  }

  public static class Builder implements Serializable {

    private boolean mIsDebug;

    private boolean dumpEnabled = false;

    private int maxHeapMb = 200;

    private int threshold = 90;

    private int interval = 1;

    private AnalyzeCondition analyzeCondition;

    private DumpCondition dumpCondition;

    public Builder isDebug(boolean isDebug) { mIsDebug = isDebug; return this; }

    public Builder dumpEnabled(boolean dumpEnabled) { this.dumpEnabled = dumpEnabled; return this; }

    public Builder maxHeapMb(int maxHeapMb) { this.maxHeapMb = maxHeapMb; return this; }

    public Builder threshold(int threshold) { this.threshold = threshold; return this; }

    public Builder interval(int interval) { this.interval = interval; return this; }

    public Builder analyzeCondition(AnalyzeCondition analyzeCondition) { this.analyzeCondition = analyzeCondition; return this; }

    public Builder dumpCondition(DumpCondition dumpCondition) { this.dumpCondition = dumpCondition; return this; }

    /**
     * Each call yields a separate config. The two conditions are copied as references, so configs
     * built from one builder share the same condition objects.
     */
    public final MemoryWidgetConfig build() {
      MemoryWidgetConfig config = new MemoryWidgetConfig();
      config.mIsDebug = mIsDebug;
      config.dumpEnabled = dumpEnabled;
      config.maxHeapMb = maxHeapMb;
      config.threshold = threshold;
      config.interval = interval;
      config.analyzeCondition = analyzeCondition;
      config.dumpCondition = dumpCondition;
      return config;
    }
  }
}
