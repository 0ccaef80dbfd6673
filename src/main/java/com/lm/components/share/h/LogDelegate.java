package com.lm.components.share.h;

/**
 * Receives log calls from LogHelper; while none is set, LogHelper drops every message.
 */
public interface LogDelegate {
    void d(String str, String str2);

    void e(String str, String str2);

    void i(String str, String str2);
}
