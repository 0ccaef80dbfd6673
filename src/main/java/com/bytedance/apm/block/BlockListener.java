/*
 * Base callback for block events. The start and end hooks set and clear the shared blocked flag,
 * so overriding subclasses must call super to keep that flag accurate.
 */
package com.bytedance.apm.block;

import androidx.annotation.CallSuper;

public abstract class BlockListener {

  public BlockListener() {
    this.blocked = false;
  }

  public boolean blocked;
  public void onBlockEvent(String stackTrace, long startTime, long endTime) {
  }
  
  @CallSuper
  public void onBlockStart(String type) {
    blocked = true;
  }

  @CallSuper
  public void onBlockEnd(long startTime, long endTime, long cpuStart, long cpuEnd, boolean isCompleted) {
    blocked = false;
  }
}
