// Stand-in for the vendor network library's dispatcher request: a named runnable with a priority.
package com.bytedance.frameworks.baselib.network.dispatcher;

public interface IRequest extends Runnable {
    enum Priority {
        LOW, NORMAL, HIGH, IMMEDIATE
    }

    Priority getPriority();
}
