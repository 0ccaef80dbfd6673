/*
 * A concrete sink that does nothing. An instance used as it is drops every share event, so a
 * subclass overrides the methods whose events it wants sent.
 */
package com.lm.share;

import java.util.Map;

/**
 * Every callback is empty, so subclasses override only the events they need.
 */
public class ShareReporter {
    public void reportShare(String event, int result, String shareWhere) {
    }

    public void reportToutiaoShare() {
    }

    public void reportStats(String str, Map<String, String> map) {
    }

    public void reportEvent(String str, Map<String, String> map) {
    }
}
