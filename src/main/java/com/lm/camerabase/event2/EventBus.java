/*
 * Keeps one process-wide bus whose listeners are the keys of a concurrent map and whose publisher
 * posts each EventMessage to a dedicated minimum-priority HandlerThread. publish stamps the
 * message with the current uptime and posts it. The thread then calls onEvent on every listener
 * present at that moment and pushes the message onto EventMessage's shared pool, so listeners must
 * finish with a message inside onEvent.
 */
package com.lm.camerabase.event2;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 单例事件总线, 在独立线程上分发消息
 */
public final class EventBus {

    /**
     * Built in the static initializer, so the dispatch thread starts when the class is first
     * loaded.
     */
    public static EventBus instance;

    static {
        instance = new EventBus();
    }

    private EventBus() {}

    public static final Object sLock = new Object();

    /**
     * Only the keys matter; dispatch iterates them while other threads may add or remove
     * listeners.
     */
    public ConcurrentHashMap<EventListener, Object> listeners = new ConcurrentHashMap<>();

    /** The value each listener is kept under in listeners. */
    public Object placeholder = new Object();

    public EventPublisher publisher = new EventPublisher(this);

    public static final class EventPublisher {

        EventBus owner;
        private Handler handler;

        public EventPublisher(EventBus owner) {
            this.owner = owner;

            // events are dispatched on their own low-priority thread
            HandlerThread thread = new HandlerThread("FuCameraEventPublisher");
            thread.setPriority(Thread.MIN_PRIORITY);
            thread.start();

            this.handler = new Handler(thread.getLooper()) {
                @Override
                public final void handleMessage(Message msg) {
                    EventMessage message = (EventMessage) msg.obj;
                    if (message != null) {
                        Set<EventListener> list = owner.listeners.keySet();
                        for (EventListener listener: list) {
                            listener.onEvent(message);
                        }

                        // 放回消息池, 最多保留 50 个
                        synchronized (EventMessage.poolLock) {
                            // Past 50 pooled messages the instance is left to garbage collection;
                            // a pooled one can be handed out again by obtain.
                            if (EventMessage.sPoolSize < 50) {
                                message.nextInPool = EventMessage.pool;
                                EventMessage.pool = message;
                                EventMessage.sPoolSize++;
                            }
                        }
                    }
                }
            };
        }

        public final void publish(EventMessage msg) {
            msg.when = SystemClock.uptimeMillis();
            this.handler.obtainMessage(0, msg).sendToTarget();
        }
    }
}
