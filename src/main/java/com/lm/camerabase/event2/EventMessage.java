/*
 * Mutable event record with a free list guarded by poolLock: obtain pops a recycled instance or
 * allocates one, then overwrites what, arg1, arg2 and obj, and EventBus pushes instances back
 * after dispatch.
 */
package com.lm.camerabase.event2;

/**
 * 对中介发送的消息进行抽象
 */
public final class EventMessage {

    /**
     * 消息类型
     */
    public int what;

    public int arg1;
    public int arg2;
    public Object obj;
    /**
     * Set by EventBus.publish; obtain leaves the previous value in place.
     */
    public long when;

    /*package*/ static final Object poolLock = new Object();
    /*package*/ static EventMessage pool;
    /*package*/ EventMessage nextInPool;

    /*package*/ static int sPoolSize = 0;

    public static EventMessage obtain(int what, int arg1, int arg2, Object obj) {
        EventMessage msg;
        synchronized (poolLock) {
            if (sPoolSize > 0) {
                msg = pool;
                pool = pool.nextInPool;
                sPoolSize--;
            } else {
                msg = new EventMessage();
            }
            msg.nextInPool = null;
        }
        msg.what = what;
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        msg.obj = obj;
        return msg;
    }

    public static EventMessage obtain(int what, int arg1) {
        return obtain(what, arg1, 0, null);
    }
}
