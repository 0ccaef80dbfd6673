/*
 * Mutable record of one block interval. It holds wall and CPU times, start and end stacks, and
 * JSON details, plus flags for completion and sampling.
 */
package com.bytedance.apm.block;

import org.json.JSONObject;

final class BlockRecord {
  /**
   * A value of -1 marks an end time not yet set; the constructor always overwrites startTime.
   */
  long startTime = -1, endTime = - 1, currentTime, cpuStartTime, cpuEndTime;
  String startStack, endStack;
  String scene;
  String tag;
  StackTraceElement[] stackStart, stackEnd;
  boolean isCompleted = false, isSampled;
  /**
   * Volatile so a write from one thread is visible to other threads that read it.
   */
  volatile boolean isFinished = false;
  JSONObject jsonStart, jsonEnd, jsonStartExtra, jsonEndExtra;

   BlockRecord(long time,String scene) {
    this.startTime = time;
    this.scene = scene;
  }

  /**
   * Shallow copy: the stack arrays and JSON objects are shared with the original, and isFinished
   * is not copied, so it starts false.
   */
  final BlockRecord copy(){
    BlockRecord call = new BlockRecord(this.startTime,this.scene);
    call.endTime = this.endTime;
    call.currentTime = this.currentTime;
    call.isCompleted = this.isCompleted;
    call.cpuStartTime = this.cpuStartTime;
    call.cpuEndTime = this.cpuEndTime;
    call.stackStart = this.stackStart;
    call.stackEnd = this.stackEnd;
    call.startStack = this.startStack;
    call.tag = this.tag;
    call.endStack = this.endStack;
    call.jsonStart = this.jsonStart;
    call.jsonEnd = this.jsonEnd;
    call.jsonStartExtra = this.jsonStartExtra;
    call.jsonEndExtra = this.jsonEndExtra;
    call.isSampled = this.isSampled;

    return call;
  }
}
