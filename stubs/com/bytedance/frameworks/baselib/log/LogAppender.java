// Stand-in for the vendor log manager's per-channel appender: takes one log entry's bytes.
package com.bytedance.frameworks.baselib.log;

public interface LogAppender {
    void append(byte[] data);
}
