/*
 * Runs one trace on a single thread. start() builds a fresh TraceNodeStack. beginSection() creates
 * a span from the delegate, files it under its name and pushes it onto that stack so it gets
 * parent and sibling IDs. end() or cancel() clear the stack. The started flag makes a repeated
 * start() return at once, and makes end, cancel, setTag and beginSection no-ops outside a running
 * trace.
 */
package com.bytedance.apm.trace.tracer;

import com.bytedance.apm.log.ApmLog;
import com.bytedance.apm.trace.api.TraceContext;
import com.bytedance.apm.trace.api.TraceEvent;
import com.bytedance.apm.trace.api.TraceSpan;

import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 简化版本使用
 * 1.注意使用SimpleTrace的时候 要在同一线程进行操作。
 */
public final class SimpleTracingWrapper extends BaseTracingWrapper {
    protected TraceNodeStack traceStack;

    private AtomicBoolean started = new AtomicBoolean(false);

    /**
     * Per section name, a LIFO of the spans begun under that name; repeated beginSection calls
     * with the same name stack up here.
     */
    private Map<String, Deque<TraceSpan>> spanStacks;

    private Map<String, Deque<TraceEvent>> eventStacks;


    public SimpleTracingWrapper(TraceContext delegate) {
        super(delegate);
        spanStacks = new LinkedHashMap<>();
        eventStacks = new LinkedHashMap<>();
    }

    @Override
    public final void start() {
        if (started.get()) {
            return;
        }
        super.start();

        traceStack = new TraceNodeStack();
        traceStack.startTrace();

        started.set(true);
    }

    @Override
    public final void end() {
        if (!started.get()) {
            return;
        }
        started.set(false);
        super.end();
        // The stack is emptied but kept; the next start() replaces it with a new one.
        traceStack.resetTrace();

    }

    @Override
    public final void cancel() {
        if (!started.get()) {
            return;
        }

        started.set(false);
        super.cancel();

        traceStack.resetTrace();
    }

    @Override
    public final void setTag(String key, String value) {
        if (!started.get()) {
            return;
        }
        super.setTag(key, value);
    }

    @Override
    public final TraceSpan beginSection(String sectionName) {
        if (!started.get()) {
            ApmLog.log(sectionName + " is start after Trace finish not Trace not being !!!!!, it will be ignore!!!!");
            return null;
        }

        // Spans must begin on the thread that called start(); in debug mode any other thread gets
        // an IllegalStateException.
        checkSameThread(startThreadId);

        TraceSpan span = delegate.createSpan(sectionName);

        // A null span from the delegate is returned as null and nothing is recorded on either
        // stack.
        if (span == null) {
            return null;
        }

        Deque<TraceSpan> stack = spanStacks.get(sectionName);
        if (stack == null) {
            stack = new LinkedList<>();
            spanStacks.put(sectionName, stack);
        }
        stack.push(span);

        /**
         * simple的只有一个线程
         */
        traceStack.pushNode(span);


        // The span starts only after it is on both stacks, so its parent and sibling IDs are
        // already set.
        span.startSpan();

        return span;
    }
}
