/*
 * Static layer over ThreadPools and ThreadPoolManager; every method that takes a TaskType converts
 * it with TaskTypeMapper before delegating.
 */
package com.lm.components.thread.task;

import com.lm.components.thread.thread.TaskType;
import com.lm.components.threadpool.ThreadPools;

public final class TaskRunner {
   public static java.util.concurrent.ThreadPoolExecutor getExecutor(TaskType type) {
      return com.lm.components.threadpool.thread.ThreadPoolManager.Holder.INSTANCE.getExecutor(TaskTypeMapper.toPoolType(type));
   }

   public static android.os.Handler getHandler(String name) {
      return ThreadPools.obtainHandler(name);
   }

   public static void execute(Runnable r) {
      // No name or type is given, so ThreadPools applies its own default.
      ThreadPools.post(r);
   }

   public static void execute(Runnable r, String name, TaskType type) {
      ThreadPools.post(r, name, TaskTypeMapper.toPoolType(type));
   }

   public static void executeDelayed(Runnable r, String name, TaskType type, long delayMillis) {
      ThreadPools.post(r, name, TaskTypeMapper.toPoolType(type), delayMillis);
   }
}
