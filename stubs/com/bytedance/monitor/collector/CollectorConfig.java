// Stand-in for the monitor SDK's collector config: full mode, sample interval and block
// threshold (ms), built with Builder.
package com.bytedance.monitor.collector;

public final class CollectorConfig {
    public static final class Builder {
        public boolean enableFullMode;
        public long sampleInterval;
        public long blockThreshold;
    }

    public final boolean enableFullMode;
    public final long sampleInterval;
    public final long blockThreshold;

    public CollectorConfig(Builder builder) {
        enableFullMode = builder.enableFullMode;
        sampleInterval = builder.sampleInterval;
        blockThreshold = builder.blockThreshold;
    }
}
