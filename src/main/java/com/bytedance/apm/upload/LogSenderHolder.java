package com.bytedance.apm.upload;

/**
 * APM 日志发送接口的单例持有者。
 *
 * <p>默认为 {@link NoopLogSender}（空操作）。</p>
 */
public final class LogSenderHolder {

    /**
     * Starts as a no-op so callers always get a non-null sender until it is replaced.
     */
    public static LogSender sender = new NoopLogSender();
}
