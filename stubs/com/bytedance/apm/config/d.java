// Stand-in for the APM (Slardar) SDK's start config (shortened name), built with d.bp()...bz():
// the app's id (g), device id (s), version (t), channel (x), update version code (u), common
// params provider (b), plugins (a with a plugin module), start listener and callback (a), and the
// report host lists (c, d, e). bq...by switch the SDK's own collectors, which this stand-in has
// none of.
package com.bytedance.apm.config;

import com.bytedance.apm.f.b;
import com.bytedance.frameworks.apm.a;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class d {
    public final int aid;
    public final String deviceId;
    public final String version;
    public final String channel;
    public final String updateVersionCode;
    public final com.bytedance.apm.core.b paramsProvider;
    public final List<a> plugins;
    public final b listener;
    public final com.bytedance.apm.f.a callback;
    public final List<String> configHosts;
    public final List<String> exceptionHosts;
    public final List<String> reportHosts;

    d(Builder builder) {
        aid = builder.aid;
        deviceId = builder.deviceId;
        version = builder.version;
        channel = builder.channel;
        updateVersionCode = builder.updateVersionCode;
        paramsProvider = builder.paramsProvider;
        plugins = Collections.unmodifiableList(new ArrayList<>(builder.plugins));
        listener = builder.listener;
        callback = builder.callback;
        configHosts = builder.configHosts;
        exceptionHosts = builder.exceptionHosts;
        reportHosts = builder.reportHosts;
    }

    public static Builder bp() {
        return new Builder();
    }

    public static final class Builder {
        int aid;
        String deviceId;
        String version;
        String channel;
        String updateVersionCode;
        com.bytedance.apm.core.b paramsProvider;
        final List<a> plugins = new ArrayList<>();
        b listener;
        com.bytedance.apm.f.a callback;
        List<String> configHosts = Collections.emptyList();
        List<String> exceptionHosts = Collections.emptyList();
        List<String> reportHosts = Collections.emptyList();

        public Builder g(int aid) {
            this.aid = aid;
            return this;
        }

        public Builder s(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public Builder t(String version) {
            this.version = version;
            return this;
        }

        public Builder x(String channel) {
            this.channel = channel;
            return this;
        }

        public Builder u(String updateVersionCode) {
            this.updateVersionCode = updateVersionCode;
            return this;
        }

        public Builder b(com.bytedance.apm.core.b provider) {
            paramsProvider = provider;
            return this;
        }

        public Builder a(a plugin) {
            plugins.add(plugin);
            return this;
        }

        public Builder a(b listener) {
            this.listener = listener;
            return this;
        }

        public Builder a(com.bytedance.apm.f.a callback) {
            this.callback = callback;
            return this;
        }

        public Builder c(List<String> hosts) {
            configHosts = hosts;
            return this;
        }

        public Builder d(List<String> hosts) {
            exceptionHosts = hosts;
            return this;
        }

        public Builder e(List<String> hosts) {
            reportHosts = hosts;
            return this;
        }

        public Builder bq() {
            return this;
        }

        public Builder br() {
            return this;
        }

        public Builder bs() {
            return this;
        }

        public Builder bt() {
            return this;
        }

        public Builder bu() {
            return this;
        }

        public Builder bw() {
            return this;
        }

        public Builder bx() {
            return this;
        }

        public Builder by() {
            return this;
        }

        public d bz() {
            return new d(this);
        }
    }
}
