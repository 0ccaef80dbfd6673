/*
 * Static entry points over the threadpool component. execute and executeDelayed go through
 * TaskRunner, which converts this package's TaskType to the pool's TaskType. The handler and post
 * methods call ThreadPools or HandlerFactory directly. getExecutor maps the type the same way and
 * returns ThreadPoolManager's executor for it.
 */
package com.lm.components.thread;

import android.os.Handler;

import androidx.annotation.NonNull;

import com.lm.components.thread.task.TaskRunner;
import com.lm.components.thread.task.TaskTypeMapper;
import com.lm.components.thread.thread.TaskType;
import com.lm.components.threadpool.ThreadPools;
import com.lm.components.threadpool.handler.HandlerFactory;
import com.lm.components.threadpool.handler.HandlerType;
import com.lm.components.threadpool.thread.ThreadPoolManager;

import java.util.concurrent.ThreadPoolExecutor;

public final class ThreadUtils {
   public static void execute(Runnable r, String name, TaskType type) {
      TaskRunner.execute(r, name, type);
   }

   public static void executeDelayed(Runnable r, String name, TaskType type, long delayMillis) {
      TaskRunner.executeDelayed(r, name, type, delayMillis);
   }

   public static Handler getMainHandler() {
      // Main and normal handlers both come from the shared HandlerFactory singleton, with null as
      // the second argument.
      return HandlerFactory.Holder.INSTANCE.obtain(HandlerType.MAIN, null);
   }

   public static Handler getHandlerByName(@NonNull String name) {
      return ThreadPools.obtainHandler(name);
   }

   public static Handler getHandler() {
      return HandlerFactory.Holder.INSTANCE.obtain(HandlerType.NORMAL, null);
   }

   public static void post(Runnable r, String name) {
      ThreadPools.post(r, name);
   }

   public static void postDelayed(Runnable r, String name, long delay) {
      // Unlike executeDelayed, this passes no TaskType; pool choice is left to ThreadPools for a
      // named post.
      ThreadPools.post(r, name, delay);
   }

   public static ThreadPoolExecutor getExecutor(TaskType type) {
      return ThreadPoolManager.Holder.INSTANCE.getExecutor(TaskTypeMapper.toPoolType(type));
   }
}
