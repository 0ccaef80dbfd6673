// Stand-in for the vendor log queue that batches logs and uploads them per channel: keeps its
// options and policy; subclasses do the upload. No batching or upload runs in this build.
package com.bytedance.frameworks.baselib.log;

import android.content.Context;

import java.util.List;

public abstract class LogQueue {
    public interface Options {
        String getChannel();

        List<String> getChannels();

        int getMaxCount();

        long getTimeoutMs();
    }

    public interface Policy {
        long getRetryDelayMs();

        boolean isNetworkFailed();

        boolean isUploadEnabled();

        long getIntervalMs();
    }

    protected final Context mContext;
    protected final Options mOptions;
    protected final Policy mPolicy;

    public LogQueue(Context context, Options options, Policy policy) {
        mContext = context;
        mOptions = options;
        mPolicy = policy;
    }

    public abstract boolean upload(String url, byte[] data);
}
