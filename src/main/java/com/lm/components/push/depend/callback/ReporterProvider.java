/*
 * Holds one static EventCallback that starts as a DefaultReporter. setReporter ignores null, so
 * the field is never null.
 */
package com.lm.components.push.depend.callback;

import androidx.annotation.NonNull;

public final class ReporterProvider {
    @NonNull
    private static EventCallback reporter;

    static {
        reporter = new DefaultReporter();
    }

    public static void setReporter(EventCallback reporter) {
        if (null != reporter) {
            ReporterProvider.reporter = reporter;
        }
    }

}
