// Stand-in for TTNet's exception helper (`com.bytedance.ttnet.cache.f`): j(tr) is the exception's
// description with its stack trace.
package com.bytedance.ttnet.cache;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class f {
    private f() {
    }

    public static String j(Throwable tr) {
        if (tr == null) {
            return null;
        }
        StringWriter out = new StringWriter();
        tr.printStackTrace(new PrintWriter(out));
        return out.toString();
    }
}
