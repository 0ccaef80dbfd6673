/*
 * Forwards start, end, cancel and setTag to the wrapped TraceContext. start() records the calling
 * thread's ID so that end() and cancel() can check they run on that same thread.
 */
package com.bytedance.apm.trace.tracer;

import com.bytedance.apm.AppConfig;
import com.bytedance.apm.trace.api.TraceContext;
import com.bytedance.apm.trace.api.wrapper.ITracingWrapper;

public abstract class BaseTracingWrapper implements ITracingWrapper {
    protected final TraceContext delegate;

    /**
     * ID of the thread that called start().
     */
    protected long startThreadId;

    private long threadId;

     public BaseTracingWrapper(TraceContext delegate) {
        this.delegate = delegate;
    }

    @Override
    public void start() {
        startThreadId = Thread.currentThread().getId();
        threadId = startThreadId ;
        delegate.start();
    }

    @Override
    public void end() {
        checkSameThread(threadId);
        delegate.end();
    }

    @Override
    public void cancel() {
        checkSameThread(threadId);
        delegate.cancel();
    }

    @Override
    public void setTag(String key, String value) {
        delegate.setTag(key, value);
    }

    /**
     * Throws only when AppConfig reports debug mode and the current thread differs from the given
     * ID. Outside debug mode a call from another thread passes silently.
     */
    protected static void checkSameThread(long threadId) {
        if( AppConfig.isDebugMode() && Thread.currentThread().getId() != threadId) {
            throw new IllegalStateException("ITracingWrapper start() should invoke in same thread as end()");
        }
    }

}
