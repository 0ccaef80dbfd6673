/*
 * Circulates a fixed pool of frame objects through preview, detect and render stages: idle queue,
 * then camera queue, then detect queue, then back to idle. Each takeForX polls the queue that
 * feeds its stage and records the item in inUseMap under the stage name. The matching putBackX
 * removes it from inUseMap and offers it to the next queue. clearAll tears the pool down by
 * marking lent-out items abandoned; when a stage hands one back, discardIfAbandoned routes it to
 * destroySet and wakes clearAll, which calls onAbandon on it. Bookkeeping is guarded by mLock, and
 * listener callbacks run after the lock is released.
 */
package com.lm.camerabase.common;

import com.lm.camerabase.render.DelegatingFrame;
import com.lm.camerabase.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class DataCirculator<T> {
    /**
     * Static switch for logState; when true, every state change dumps all six collections, casting
     * each item to DelegatingFrame.
     */
    public static boolean lookOver = false;
    private final Object mLock = new Object();
    private Queue<T> cameraQueue = null;
    /**
     * Holds detected frames waiting for takeForRender; DetectScheduler also reads it from its own
     * thread without taking mLock.
     */
    Queue<T> detectQueue = null;
    private Queue<T> idleQueue = null;
    /**
     * Items currently lent out, mapped to the stage that took them ("preview", "detect" or
     * "render"); isFull counts them and clearAll moves them to abandonSet.
     */
    private Map<T, String> inUseMap = null;
    /**
     * Items clearAll is still waiting on; when a stage puts one of these back, it is not
     * re-queued.
     */
    private Set<T> abandonSet = null;
    /**
     * Abandoned items that have been handed back; clearAll calls onAbandon on them and removes
     * them from abandonSet.
     */
    private Set<T> destroySet = null;
    private int batchSize = 3;
    public DataListener listener = null;
    public DataCirculator<T>.DetectScheduler scheduler = null;

    public DataCirculator() {
        this.batchSize = 3;
        this.cameraQueue = new ConcurrentLinkedQueue<T>();
        this.detectQueue = new ConcurrentLinkedQueue<T>();
        this.idleQueue = new ConcurrentLinkedQueue<T>();
        this.inUseMap = new HashMap();
        this.abandonSet = new HashSet();
        this.destroySet = new HashSet();
    }

    /**
     * Seeds the idle queue with exactly batchSize items. A shorter list is rejected with an error
     * log, and a longer one adds only its first batchSize; with batchSize 3, a five-item list adds
     * items 0 to 2.
     */
    public final void fillIdleQueue(List<T> list) {
        synchronized (this.mLock) {
            if (list.size() < this.batchSize) {
                Logger.error("DataCirculationSystem", "fill data must be >= " + this.batchSize);
            } else {
                if (list.size() == this.batchSize) {
                    this.idleQueue.addAll(list);
                } else {
                    for (int i = 0; i < this.batchSize; i++) {
                        this.idleQueue.add(list.get(i));
                    }
                }
                this.logState("fill data");
            }

        }
    }

    public final boolean isFull() {
        synchronized (this.mLock) {
            // Counts every item that is queued or lent out; abandoned items live outside these
            // collections, so right after clearAll the count is 0.
            int count = this.cameraQueue.size() + this.detectQueue.size() + this.idleQueue.size() + this.inUseMap.size();

            this.logState("is full");
            return this.batchSize <= count;
        }
    }

    /**
     * Queued items get onAbandon at once because no stage holds them. The caller then blocks until
     * every lent-out item has come back or a single wait runs past one second.
     */
    public final void clearAll() {
        synchronized (this.mLock) {
            this.abandonSet.clear();
            if (!this.inUseMap.isEmpty()) {
                Iterator keyIterator = this.inUseMap.keySet().iterator();

                while (true) {
                    while (keyIterator.hasNext()) {
                        Object data = keyIterator.next();
                        // Lent-out DelegatingFrames of format 18 are dropped from tracking without
                        // being abandoned. clearAll does not wait for them, and a later put-back
                        // re-queues them like any other item.
                        if (data instanceof DelegatingFrame && ((DelegatingFrame) data).getFormat() == 18) {
                            // 格式为18的帧不放入废弃集合
                        } else {
                            this.abandonSet.add((T) data);
                        }
                    }
                    this.inUseMap.clear();
                    break;
                }
            }

            List<T> defaultList = new ArrayList(this.batchSize);
            if (!this.cameraQueue.isEmpty()) {
                defaultList.addAll(this.cameraQueue);
                this.cameraQueue.clear();
            }

            if (!this.detectQueue.isEmpty()) {
                defaultList.addAll(this.detectQueue);
                this.detectQueue.clear();
            }

            if (!this.idleQueue.isEmpty()) {
                defaultList.addAll(this.idleQueue);
                this.idleQueue.clear();
            }

            Iterator listIterator = defaultList.iterator();

            while (listIterator.hasNext()) {
                Object data = listIterator.next();
                if (data instanceof Abandonable) {
                    ((Abandonable) data).onAbandon();
                }
            }

            this.logState("clear data");

            // wait releases mLock, so put-back calls can reach discardIfAbandoned, which fills
            // destroySet and calls notifyAll to end the wait.
            while (!this.abandonSet.isEmpty()) {
                try {
                    long wstart = System.currentTimeMillis();
                    this.mLock.wait(1200L);
                    long wend = System.currentTimeMillis();
                    // Any wait longer than 1000 ms ends clearAll even if abandonSet is not yet
                    // empty; for example, a wait that times out at 1200 ms returns immediately.
                    if (wend - wstart > 1000L) {
                        Logger.info("DataCirculationSystem", "clear data time out 000");
                        return;
                    }
                } catch (InterruptedException e) {

                    e.printStackTrace();
                }

                T data;
                // Each handed-back item gets onAbandon and is removed from abandonSet in the
                // loop's update step. The outer loop repeats until abandonSet is empty.
                for (Iterator destroyIterator = this.destroySet.iterator(); destroyIterator.hasNext(); this.abandonSet.remove(data)) {
                    data = (T) destroyIterator.next();
                    if (data instanceof Abandonable) {
                        ((Abandonable) data).onAbandon();
                    }
                }

                this.destroySet.clear();
            }

        }
    }

    public final T takeForPreview() {
        synchronized (this.mLock) {
            if (this.idleQueue.size() > 0) {
                T data = this.idleQueue.poll();
                this.inUseMap.put(data, "preview");
                this.logState("request data for preview");
                return data;
            } else {
                return null;
            }
        }
    }

    public final void putBackPreview(T data) {
        if (data == null) {
            Logger.error("DataCirculationSystem", "put back a null preview data.");
        } else {
            boolean isOnEmpty = false;
            synchronized (this.mLock) {
                if (this.discardIfAbandoned(data)) {
                    return;
                }

                // Records whether the camera queue was empty before this offer. Only that
                // empty-to-non-empty transition triggers onPreviewReady, not every frame.
                isOnEmpty = this.cameraQueue.isEmpty();
                this.cameraQueue.offer(data);
                this.logState("put back preview data");
            }

            if (isOnEmpty && this.listener != null) {
                this.listener.onPreviewReady();
            }

            // A fresh preview frame stops any DetectScheduler that is still re-sending the head of
            // the detect queue.
            if (this.scheduler != null && scheduler.running) {
                this.scheduler.stop();
                this.scheduler = null;
            }

        }
    }

    public final T takeForDetect() {
        synchronized (this.mLock) {
            if (this.cameraQueue.size() > 0) {
                T data = this.cameraQueue.poll();
                this.inUseMap.put(data, "detect");
                this.logState("request data for detect");
                return data;
            } else {
                return null;
            }
        }
    }

    public final boolean putBackDetect(T data) {
        // Reports whether a camera frame was already waiting, read before this frame is queued;
        // the null and abandoned paths return the same value.
        boolean result = !this.cameraQueue.isEmpty();
        if (data == null) {
            Logger.error("DataCirculationSystem", "put back a null detect data.");
            return result;
        } else {
            boolean isOnEmpty = false;
            synchronized (this.mLock) {
                if (this.discardIfAbandoned(data)) {
                    Logger.warn("DataCirculationSystem", "put back a invalid detect data.");
                    return result;
                }

                isOnEmpty = this.detectQueue.isEmpty();
                // Makes room for the new frame: the current head moves back to the idle queue
                // unless it is Reusable and isReusable() returns false.
                if (this.detectQueue.size() > 0) {
                    T front = this.detectQueue.peek();
                    boolean discard = true;
                    if (front instanceof DataCirculator.Reusable) {
                        discard = ((DataCirculator.Reusable) front).isReusable();
                    }

                    if (discard) {
                        front = this.detectQueue.poll();
                        this.idleQueue.offer(front);
                    }
                }
                this.detectQueue.offer(data);
                this.logState("put back detect data");
            }

            // onDetect receives the frame just queued, and only when the detect queue was empty
            // beforehand.
            if (isOnEmpty && this.listener != null) {
                this.listener.onDetect(data);
            }

            return result;
        }
    }

    public final T takeForRender() {
        synchronized (this.mLock) {
            if (this.detectQueue.size() > 0) {
                T data = this.detectQueue.poll();
                this.inUseMap.put(data, "render");
                this.logState("request data for render");
                return data;
            } else {
                return null;
            }
        }
    }

    public final boolean putBackRender(T data) {
        synchronized (this.mLock) {
            boolean result = !this.detectQueue.isEmpty();
            if (data == null) {
                Logger.error("DataCirculationSystem", "put back a null render data.");
                return result;
            } else if (this.discardIfAbandoned(data)) {
                return result;
            } else {
                this.idleQueue.offer(data);
                this.logState("put back render data");
                return result;
            }
        }
    }

    /**
     * Decides what a put-back does. An item clearAll is waiting on goes to destroySet and wakes
     * clearAll, returning true so the caller stops. Any other item just leaves inUseMap and
     * returns false. Callers must hold mLock for notifyAll.
     */
    private boolean discardIfAbandoned(T data) {
        boolean bRet;
        if (this.abandonSet.contains(data)) {
            this.destroySet.add(data);
            this.mLock.notifyAll();

            bRet = true;
        } else {
            this.inUseMap.remove(data);
            bRet = false;
        }

        return bRet;
    }

    private void logState(String operation) {
        if (lookOver) {

            Logger.info("DataCirculationSystem", "===lookOver operation:" + operation + ", begin===");
            this.logCameraQueue();
            this.logDetectQueue();
            this.logIdleQueue();
            this.logInUse();
            this.logAbandon();
            this.logDestroy();

            Logger.info("DataCirculationSystem", "===lookOver operation:" + operation + ", end ===");
        }
    }

    private void logCameraQueue() {
        Logger.info("DataCirculationSystem", "camera written queue size:" + this.cameraQueue.size());
        Iterator iterator = this.cameraQueue.iterator();
        while (iterator.hasNext()) {
            T data = (T) iterator.next();
            Logger.info("DataCirculationSystem", "data:" + data.hashCode() + ", nature:" + ((DelegatingFrame) data).getFormat());
        }

    }

    private void logDetectQueue() {
        Logger.info("DataCirculationSystem", "detect written queue size:" + this.detectQueue.size());
        Iterator iterator = this.detectQueue.iterator();

        while (iterator.hasNext()) {
            T data = (T) iterator.next();
            Logger.info("DataCirculationSystem", "data:" + data.hashCode() + ", nature:" + ((DelegatingFrame) data).getFormat());
        }

    }

    private void logIdleQueue() {
        Logger.info("DataCirculationSystem", "idle queue size:" + this.idleQueue.size());
        Iterator iterator = this.idleQueue.iterator();

        while (iterator.hasNext()) {
            T data = (T) iterator.next();
            Logger.info("DataCirculationSystem", "data:" + data.hashCode() + ", nature:" + ((DelegatingFrame) data).getFormat());
        }

    }

    private void logInUse() {
        Logger.info("DataCirculationSystem", "free map size:" + this.inUseMap.size());
        Iterator iterator = this.inUseMap.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<T, String> entry = (Map.Entry) iterator.next();
            Logger.info("DataCirculationSystem", "free  object:" + entry.getKey().hashCode() + ", doing:" + entry.getValue());
        }

    }

    private void logAbandon() {
        Logger.info("DataCirculationSystem", "abandon set size:" + this.abandonSet.size());
        Iterator iterator = this.abandonSet.iterator();

        while (iterator.hasNext()) {
            T data = (T) iterator.next();
            Logger.info("DataCirculationSystem", "data:" + data.hashCode() + ", nature:" + ((DelegatingFrame) data).getFormat());
        }

    }

    private void logDestroy() {
        Logger.info("DataCirculationSystem", "destroy set size:" + this.destroySet.size());
        Iterator iterator = this.destroySet.iterator();

        while (iterator.hasNext()) {
            T data = (T) iterator.next();
            Logger.info("DataCirculationSystem", "data:" + data.hashCode() + ", nature:" + ((DelegatingFrame) data).getFormat());
        }

    }

    /**
     * Invoked outside mLock: onPreviewReady when the camera queue becomes non-empty, and onDetect
     * with a frame from putBackDetect or DetectScheduler.
     */
    public interface DataListener {
        void onPreviewReady();

        void onDetect(Object data);
    }

    /**
     * clearAll calls this on each item it drops, whether the item was queued at the time or
     * returned after being abandoned.
     */
    public interface Abandonable {
        void onAbandon();
    }

    /**
     * Checked on the head of the detect queue in putBackDetect; only a false answer keeps that
     * head in place.
     */
    public interface Reusable {
        boolean isReusable();
    }

    /**
     * Creating an instance immediately starts a fixed-delay task on its own pool of 10 threads,
     * first after 35 ms and then every 35 ms. The task keeps calling onDetect with the detect
     * queue's head and stops itself once the queue is empty or no listener is set.
     */
    public final class DetectScheduler {
        public volatile boolean running = true;
        private ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(10);
        private ScheduledFuture future = this.executor.scheduleWithFixedDelay(new Runnable() {
            @Override
            public final void run() {
                if (DataCirculator.this.detectQueue.size() > 0 && DataCirculator.this.listener != null) {
                    DataCirculator.this.listener.onDetect(DataCirculator.this.detectQueue.peek());
                } else {
                    DetectScheduler.this.stop();
                }

            }
        }, 35L, 35L, TimeUnit.MILLISECONDS);

        /**
         * Cancels the task, interrupting a run in progress, shuts the pool down and clears
         * running, which putBackPreview checks.
         */
        final void stop() {
            this.future.cancel(true);
            this.executor.shutdown();
            this.running = false;
        }
    }
}
