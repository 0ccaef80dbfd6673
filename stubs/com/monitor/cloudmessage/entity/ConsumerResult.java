// Stand-in for the cloud message SDK's ConsumerResult (outside SDK, not served): whether a pulled
// command (such as uploading logs) was carried out, and a message when it was not.
package com.monitor.cloudmessage.entity;

public final class ConsumerResult {
    public final boolean isSuccess;
    public final String errorMsg;

    private ConsumerResult(boolean isSuccess, String errorMsg) {
        this.isSuccess = isSuccess;
        this.errorMsg = errorMsg;
    }

    public static ConsumerResult build(boolean isSuccess, String errorMsg) {
        return new ConsumerResult(isSuccess, errorMsg);
    }
}
