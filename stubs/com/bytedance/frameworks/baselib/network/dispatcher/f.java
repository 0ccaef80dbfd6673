// Stand-in for the vendor network library's request queue: ga() is the shared queue, a(request)
// queues a request; four worker threads take the higher priority first, then the earlier one.
package com.bytedance.frameworks.baselib.network.dispatcher;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public class f {
    private static final f DEFAULT = new f();

    private final AtomicLong sequence = new AtomicLong();
    private final ThreadPoolExecutor executor = new ThreadPoolExecutor(4, 4, 30, TimeUnit.SECONDS,
            new PriorityBlockingQueue<Runnable>());

    public static f ga() {
        return DEFAULT;
    }

    public f() {
        executor.allowCoreThreadTimeOut(true);
    }

    public void a(IRequest request) {
        executor.execute(new Queued(request, sequence.getAndIncrement()));
    }

    private static final class Queued implements Runnable, Comparable<Queued> {
        final IRequest request;
        final long order;

        Queued(IRequest request, long order) {
            this.request = request;
            this.order = order;
        }

        @Override
        public void run() {
            request.run();
        }

        @Override
        public int compareTo(Queued other) {
            int byPriority = other.request.getPriority().compareTo(request.getPriority());
            return byPriority != 0 ? byPriority : Long.compare(order, other.order);
        }
    }
}
