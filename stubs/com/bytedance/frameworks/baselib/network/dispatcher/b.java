// Stand-in for the vendor network library's base dispatcher request; run() names the worker thread
// after the request while it runs.
package com.bytedance.frameworks.baselib.network.dispatcher;

public abstract class b implements IRequest {
    private final String name;
    private final Priority priority;

    public b(String name, Priority priority) {
        this.name = name;
        this.priority = priority == null ? Priority.NORMAL : priority;
    }

    @Override
    public Priority getPriority() {
        return priority;
    }

    @Override
    public void run() {
        Thread.currentThread().setName(name);
    }
}
