// Stand-in for the push SDK's configuration (com.bytedance.push.c_2, outside SDK, not served) and
// its builder c_2.a: the app's options, channel keys and the callbacks that the push service calls.
package com.bytedance.push;

import android.app.Application;

import com.ss.android.pushmanager.KeyConfiguration;

/**
 * Holds the push setup that builder c_2.a fills in: each setter stores one field and returns the
 * builder, and hq() returns that same object rather than a copy, so later setter calls still
 * change it; unset fields stay null or false.
 */
public class c_2 {
    public final Application application;
    public final a_2 options;
    public boolean fcmEnabled;
    public boolean pushEnabled;
    public String processName;
    public KeyConfiguration keyConfiguration;
    public com.bytedance.push.c.a pushCallback;
    public com.bytedance.push.c.p statusListener;
    public com.bytedance.push.c.d eventReporter;
    public com.bytedance.push.g.b monitor;
    public com.bytedance.push.c.m notificationHandler;
    public com.bytedance.push.c.l clickHandler;

    c_2(Application application, a_2 options) {
        this.application = application;
        this.options = options;
    }

    public static class a {
        private final c_2 config;

        public a(Application application, a_2 options) {
            config = new c_2(application, options);
        }

        public a q(boolean fcmEnabled) {
            config.fcmEnabled = fcmEnabled;
            return this;
        }

        public a r(boolean pushEnabled) {
            config.pushEnabled = pushEnabled;
            return this;
        }

        public a aS(String processName) {
            config.processName = processName;
            return this;
        }

        public a a(KeyConfiguration keyConfiguration) {
            config.keyConfiguration = keyConfiguration;
            return this;
        }

        public a a(com.bytedance.push.c.a pushCallback) {
            config.pushCallback = pushCallback;
            return this;
        }

        public a a(com.bytedance.push.c.p statusListener) {
            config.statusListener = statusListener;
            return this;
        }

        public a a(com.bytedance.push.c.d eventReporter) {
            config.eventReporter = eventReporter;
            return this;
        }

        public a a(com.bytedance.push.g.b monitor) {
            config.monitor = monitor;
            return this;
        }

        public a a(com.bytedance.push.c.m notificationHandler) {
            config.notificationHandler = notificationHandler;
            return this;
        }

        public a a(com.bytedance.push.c.l clickHandler) {
            config.clickHandler = clickHandler;
            return this;
        }

        public c_2 hq() {
            return config;
        }
    }
}
