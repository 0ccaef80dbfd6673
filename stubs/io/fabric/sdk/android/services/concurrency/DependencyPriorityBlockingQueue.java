// Stand-in for Fabric's DependencyPriorityBlockingQueue (io.fabric.sdk.android:fabric, not served): hands
// out the highest-priority task whose dependencies have finished; tasks not from PriorityAsyncTask are
// always ready.
package io.fabric.sdk.android.services.concurrency;

import java.util.Comparator;
import java.util.Iterator;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;

public class DependencyPriorityBlockingQueue<E> extends PriorityBlockingQueue<E> {
    private static final long RETRY_MS = 10;

    public DependencyPriorityBlockingQueue() {
        super(11, new Comparator<E>() {
            @Override
            public int compare(E a, E b) {
                return priority(b).compareTo(priority(a));
            }
        });
    }

    static Priority priority(Object task) {
        return task instanceof PriorityAsyncTask.Worker ? ((PriorityAsyncTask.Worker) task).priority() : Priority.NORMAL;
    }

    private synchronized E pollReady() {
        Iterator<E> it = iterator();
        E best = null;
        while (it.hasNext()) {
            E e = it.next();
            if ((!(e instanceof PriorityAsyncTask.Worker) || ((PriorityAsyncTask.Worker) e).ready())
                    && (best == null || priority(e).compareTo(priority(best)) > 0)) {
                best = e;
            }
        }
        if (best != null) {
            remove(best);
        }
        return best;
    }

    /**
     * Sleeps RETRY_MS between scans, where Fabric's queue blocks in take() until a task arrives,
     * so a newly ready task may wait about 10 ms.
     */
    @Override
    public E take() throws InterruptedException {
        while (true) {
            E e = pollReady();
            if (e != null) {
                return e;
            }
            Thread.sleep(RETRY_MS);
        }
    }

    @Override
    public E poll(long timeout, TimeUnit unit) throws InterruptedException {
        long end = System.nanoTime() + unit.toNanos(timeout);
        while (true) {
            E e = pollReady();
            if (e != null || System.nanoTime() >= end) {
                return e;
            }
            Thread.sleep(RETRY_MS);
        }
    }

    @Override
    public E poll() {
        return pollReady();
    }
}
