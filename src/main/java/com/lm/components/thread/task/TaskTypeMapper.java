/*
 * Translates this package's TaskType into the threadpool component's TaskType constant of the same
 * name, one case per constant.
 */
package com.lm.components.thread.task;

import com.lm.components.threadpool.thread.TaskType;

public final class TaskTypeMapper {
   public static TaskType toPoolType(com.lm.components.thread.thread.TaskType type) {
      switch(type) {
      case IO:
         return TaskType.IO;
      case NETWORK:
         return TaskType.NETWORK;
      case DATABASE:
         return TaskType.DATABASE;
      case IMMEDIATE:
         return TaskType.IMMEDIATE;
      case HIGH:
         return TaskType.HIGH;
      case NORMAL:
         return TaskType.NORMAL;
      case LOW:
         return TaskType.LOW;
      case COMPUTE:
         return TaskType.COMPUTE;
      case BACKGROUND:
         return TaskType.BACKGROUND;
      case SCHEDULER:
         return TaskType.SCHEDULER;
      // A constant added to the source enum without a case here maps to NORMAL; a null type throws
      // NullPointerException at the switch.
      default:
         return TaskType.NORMAL;
      }
   }
}
