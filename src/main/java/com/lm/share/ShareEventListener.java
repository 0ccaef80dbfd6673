package com.lm.share;

import java.util.Map;

/**
 * Every callback is empty, so subclasses override only the events they need.
 */
public class ShareEventListener {
    public void onShareResult(String str, int i, String str2) {
    }

    public void onShareStart() {
    }

    public void onStatEvent(String str, Map<String, String> map) {
    }

    public void onReportEvent(String str, Map<String, String> map) {
    }
}
