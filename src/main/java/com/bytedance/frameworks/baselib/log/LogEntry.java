/*
 * Plain holder for one queued log message: its channel and payload bytes, plus id, timestamp and
 * retry fields.
 */
package com.bytedance.frameworks.baselib.log;

/*package*/ final class LogEntry {
    public long id;

    /** channel the log belongs to. */
    public String type;
    public byte[] data;

    public long timestamp;
    public int retryCount;
    public long lastRetryTime;

    public LogEntry() {
        super();
    }

    public LogEntry(String type, byte[] data) {
        this.type = type;
        this.data = data;
    }
}
