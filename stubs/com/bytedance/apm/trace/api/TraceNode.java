// Stand-in for the APM SDK's trace node: an id unique in the process, and the ids of its parent
// and previous sibling (0 when none).
package com.bytedance.apm.trace.api;

import java.util.concurrent.atomic.AtomicLong;

public class TraceNode {
    private static final AtomicLong NEXT_ID = new AtomicLong(1);

    private final long id = NEXT_ID.getAndIncrement();
    private long parentId;
    private long prevSiblingId;

    public long getId() {
        return id;
    }

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public long getPrevSiblingId() {
        return prevSiblingId;
    }

    public void setPrevSiblingId(long prevSiblingId) {
        this.prevSiblingId = prevSiblingId;
    }
}
