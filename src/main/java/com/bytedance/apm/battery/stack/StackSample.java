/*
 * Holds one sampled call stack of a thread, with its sampling time span, and can render that stack
 * as text.
 */
package com.bytedance.apm.battery.stack;

public abstract class StackSample {
  /**
   * 调用栈采样所属的线程的名称
   */
  public String threadName;
  /**
   * 线程的调用栈
   */
  public StackTraceElement[] stackTrace;
  /**
   * 采样的起始时间
   */
  public long startTime;
  /**
   * 采样的终止时间
   */
  public long endTime;

  /**
   * 将调用栈的内容拼接成字符串
   */
  final String formatStackTrace() {
    StringBuilder stringBuilder = new StringBuilder();
    // 跳过调用栈的前 9 帧
    for (int i = 9; i < stackTrace.length; i++) {
      stringBuilder.append("\tat ").append(stackTrace[i].toString()).append("\n");
    }
    return stringBuilder.toString();
  }
}
