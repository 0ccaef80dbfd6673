/*
 * Runs one trace whose spans may begin on any thread, with a single TraceNodeStack shared by all
 * of them. beginSection() files each new span in a per-thread, per-name LIFO map and then links it
 * into the trace. Spans on the Android main thread are pushed onto the node stack. Spans on other
 * threads only take the current top node, or the root, as their parent. end() and cancel() clear
 * the stack, and the started flag turns every call except start() into a no-op outside a running
 * trace.
 */
package com.bytedance.apm.trace.tracer;

import android.os.Looper;

import com.bytedance.apm.log.ApmLog;
import com.bytedance.apm.trace.api.TraceContext;
import com.bytedance.apm.trace.api.TraceEvent;
import com.bytedance.apm.trace.api.TraceNode;
import com.bytedance.apm.trace.api.TraceSpan;

import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ThreadLocalTracingWrapper extends BaseTracingWrapper {
    private AtomicBoolean started = new AtomicBoolean(false);

    protected TraceNodeStack traceStack;

    /**
     * Each thread sees its own map. The constructor fills it only for the constructing thread, and
     * beginSection() creates it lazily for any other thread.
     */
    private ThreadLocal<Map<String, Deque<TraceSpan>>> threadSpans = new ThreadLocal<>();

    private ThreadLocal<Map<String, Deque<TraceEvent>>> threadEvents;

    public ThreadLocalTracingWrapper(TraceContext delegate) {
        super(delegate);
        threadSpans.set(new LinkedHashMap<>());
        threadEvents = new ThreadLocal<>();
        threadEvents.set(new LinkedHashMap<>());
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
        TraceSpan span = delegate.createSpan(sectionName);
        if (span == null) {
            return null;
        }

        // Push the span into stack storage.
        Map<String, Deque<TraceSpan>> stacks = threadSpans.get();
        // True on any thread other than the one that built this wrapper, until that thread begins
        // its first section.
        if (stacks == null) {
            stacks = new LinkedHashMap<>();
            threadSpans.set(stacks);
        }
        Deque<TraceSpan> stack = stacks.get(sectionName);
        if (stack == null) {
            stack = new LinkedList<>();
            stacks.put(sectionName, stack);
        }
        stack.push(span);


        // A thread with no Looper cannot be the main thread, so myLooper() is checked for null
        // before comparing.
        boolean isMainThread = (Looper.myLooper() != null)
                ? Looper.getMainLooper().equals(Looper.myLooper())
                : false;

        if (isMainThread) {
            // 仅仅主线程上的span采用遍历节点的方案去上报parentId
            traceStack.pushNode(span);
        }
        else {
            // 非主线程，使用栈顶节点作为其parentID，栈为空时使用根节点
            TraceNode head = traceStack.nodeQueue.peek();
            // Example: after the main thread has pushed A then B, a worker's span gets B as its
            // parent. Worker spans are never pushed, so they never become a parent themselves.
            head = (head==null)?traceStack.rootNode:head;

            // With an empty stack and no root, no parent ID is set on the span.
            if (head!=null) {
                span.setParentId(head.getId());
            }
        }

        span.startSpan();

        return span;
    }



}
