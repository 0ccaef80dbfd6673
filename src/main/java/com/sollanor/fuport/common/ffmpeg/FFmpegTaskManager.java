/*
 * Serial queue of FFmpeg commands, driven by a Handler on the main looper. enqueue stores a task
 * under a random UUID and posts message 1, which turns into message 2. Message 2 starts the head
 * task only when none is current, running it through FFmpegServiceStarter inside a ReactiveTask
 * observable. Message 3 cancels the running task by disposing that observable, or drops a waiting
 * one. Message 4 clears the finished task and moves on. The queue is guarded by the manager's
 * monitor because enqueue may run off the main thread; current and disposable are touched only by
 * handler code.
 */
package com.sollanor.fuport.common.ffmpeg;

import android.content.ServiceConnection;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sollanor.fuport.common.bitmap.ReactiveTask;
import com.lemon.faceu.sdk.utils.Logger;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.LinkedList;
import java.util.Queue;
import java.util.UUID;

public class FFmpegTaskManager {

    private static volatile FFmpegTaskManager instance;

    public interface TaskCallback {
        void onResult(boolean result);
    }

    /**
     * Double-checked locking; the volatile field keeps other threads from seeing a partly built
     * instance.
     */
    public static FFmpegTaskManager getInstance() {
        if (instance == null) {
            synchronized (FFmpegTaskManager.class) {
                if (instance == null) {
                    instance = new FFmpegTaskManager();
                }
            }
        }
        return instance;
    }

    /**
     * One queued command, with its callback and the id handed back to the caller for cancel.
     */
    final class Task {
        String taskId;
        String command;
        TaskCallback callback;
    }

    /**
     * Bound to the main looper, so every state change below happens on the main thread whichever
     * thread posts.
     */
    Handler mHandler = new TaskHandler();
    Queue<Task> list = new LinkedList <>();

    public final String enqueue(String command, TaskCallback callback) {
        String key = UUID.randomUUID().toString();
        Task task = new Task();
        task.command = command;
        task.callback = callback;
        task.taskId = key;
        synchronized (this) {
            list.add(task);
        }
        // Each enqueue posts its own start attempt; attempts that find a task already current do
        // nothing.
        Message message = mHandler.obtainMessage();
        message.what = 1;
        mHandler.sendMessage(message);
        return key;
    }

    /**
     * Cancellation takes effect only when the main thread handles message 3, so the task may
     * already have finished and called back.
     */
    public final void cancel(String taskId){
        Message message = mHandler.obtainMessage();
        message.what = 3;
        message.obj = taskId;
        mHandler.sendMessage(message);
    }

    final void processNext() {
        Message message = mHandler.obtainMessage();
        message.what = 2;
        mHandler.sendMessage(message);
    }

    /**
     * Task whose command is running, or null when idle.
     */
    Task current;

    final class TaskHandler extends Handler {
        TaskHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1: {
                    processNext();
                    break;
                }
                case 2: {
                    // Keeps at most one command running at a time.
                    if (current != null)
                        break;
                    Task task;
                    synchronized (FFmpegTaskManager.this) {
                        task = list.poll();
                    }
                    if (task == null)
                        break;
                    current = task;

                    // Drops any leftover subscription before a new one replaces it.
                    if (disposable != null) {
                        disposable.dispose();
                        disposable = null;
                    }
                    // state shared between the service connection and its monitor
                    ServiceConnection[] connections = {null};
                    int[] codeHolder = new int[1];
                    byte[] stateHolder = {0};
                    codeHolder[0] = -1;
                    // Disposing this observable, on cancel or before the next task, runs
                    // ProcessKillAction with the same holders; subscribing, delivery and disposal
                    // all happen on the main thread.
                    disposable = ReactiveTask.toObservable(new FFmpegServiceStarter(stateHolder, codeHolder, connections, task.command)).doOnDispose(new ProcessKillAction(stateHolder, codeHolder)).unsubscribeOn(AndroidSchedulers.mainThread()).subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
                                @Override
                                public void accept(Boolean aBoolean) throws Exception {
                                    // The callback runs before message 4 is posted, so a task
                                    // enqueued from inside it waits until current is cleared.
                                    if (task != null
                                            && task.callback != null) {
                                        task.callback.onResult(aBoolean);
                                    }
                                    // Message 4 carries the task itself, so a completion arriving
                                    // after cancel has cleared or replaced current is ignored.
                                    Message message = mHandler.obtainMessage();
                                    message.what = 4;
                                    message.obj = task;
                                    mHandler.sendMessage(message);
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    Logger.e
                                            ("ffmpeg", "failed to excute ffmpeg:" + task.command, throwable);
                                    if (task != null
                                            && task.callback != null) {
                                        // An error still reports false to the caller and frees the
                                        // queue, like a normal result.
                                        task.callback.onResult(false);
                                    }
                                    Message message = mHandler.obtainMessage();
                                    message.what = 4;
                                    message.obj = task;
                                    mHandler.sendMessage(message);
                                }
                            });

                    break;
                }
                case 3: {
                    String taskId = (String) msg.obj;
                    // Cancelling the running task disposes it and clears current, and the
                    // processNext below starts the next one; a waiting task is only removed, and
                    // an unknown id changes nothing.
                    if(current != null && current.taskId.equals(taskId)){
                        if (disposable != null) {
                            disposable.dispose();
                            disposable = null;
                        }
                        current = null;
                    }else {
                        synchronized (FFmpegTaskManager.this) {
                            // Breaking right after remove stops iterating a LinkedList that has
                            // just been modified, which would otherwise throw.
                            for (Task task : list) {
                                if(taskId.equals(task.taskId)){
                                    list.remove(task);
                                    break;
                                }
                            }
                        }
                    }
                    processNext();
                    break;
                }
                case 4: {
                    // Identity check: only the completion of the task still marked current
                    // advances the queue.
                    if (((Task)msg.obj) == current) {
                        current = null;
                        processNext();
                    }
                    break;
                }
            }
        }
    }

    /**
     * Subscription of the running task; replaced for each task and disposed to cancel it.
     */
    Disposable disposable;

}
