package com.lm.components.share.log;

/**
 * Receives log calls from ShareLog; while none is set, ShareLog drops every message.
 */
public interface ILogger {
    void d(String str, String str2);

    void e(String str, String str2);

    void i(String str, String str2);
}
