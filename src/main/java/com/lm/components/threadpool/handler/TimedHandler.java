/*
 * Handler subclass that reads System.currentTimeMillis before and after each message is queued and
 * before and after it is dispatched, and otherwise delegates to Handler.
 */
package com.lm.components.threadpool.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 不做特殊处理，只在发送和分发消息的前后取一次时间
 */
public final class TimedHandler extends Handler {

    @SuppressWarnings("unused")
    private TimedHandler() { }

    /**
     * Only this constructor is accessible, so each instance is bound to the looper it is given.
     */
    public TimedHandler(Looper looper) {
        super(looper);
    }

    /**
     * @param msg        msg
     * @param uptimeMillis when
     */
    @Override
    public final boolean sendMessageAtTime(Message msg, long uptimeMillis) {
        long start = System.currentTimeMillis();
        // Returns Handler's own result: true when the message was placed on the looper's queue.
        boolean rtn = super.sendMessageAtTime(msg, uptimeMillis);
        long end = System.currentTimeMillis();

        return rtn;
    }

    /**
     * @param msg msg
     */
    @Override
    public final void dispatchMessage(Message msg) {
        long start = System.currentTimeMillis();
        super.dispatchMessage(msg);
        long end = System.currentTimeMillis();
    }
}
