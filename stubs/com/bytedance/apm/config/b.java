// Stand-in for the APM (Slardar) SDK's init config (shortened name), built with b.bi()...bn():
// the log types to collect (f, OR-ed flags), its own collectors' switches (bj, bk, bl, bm; this
// stand-in has none of those collectors), and the log (i) and crash (j) switches.
package com.bytedance.apm.config;

public final class b {
    public final int logTypes;
    public final boolean logEnabled;
    public final boolean crashEnabled;

    b(a builder) {
        logTypes = builder.logTypes;
        logEnabled = builder.logEnabled;
        crashEnabled = builder.crashEnabled;
    }

    public static a bi() {
        return new a();
    }

    public static final class a {
        int logTypes;
        boolean logEnabled;
        boolean crashEnabled;

        public a f(int logType) {
            logTypes |= logType;
            return this;
        }

        public a bj() {
            return this;
        }

        public a bk() {
            return this;
        }

        public a bl() {
            return this;
        }

        public a bm() {
            return this;
        }

        public a i(boolean enabled) {
            logEnabled = enabled;
            return this;
        }

        public a j(boolean enabled) {
            crashEnabled = enabled;
            return this;
        }

        public b bn() {
            return new b(this);
        }
    }
}
