/*
 * Three methods of the same tag-and-message shape; ShareLog's methods of the same names forward to
 * them one to one.
 */
package com.lm.components.share.log;

/**
 * Receives log calls from ShareLog; while none is set, ShareLog drops every message.
 */
public interface ILogger {
    void d(String tag, String msg);

    void e(String tag, String msg);

    void i(String tag, String msg);
}
