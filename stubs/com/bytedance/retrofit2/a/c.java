// Stand-in for the vendor retrofit fork's request: method, URL, headers and body, with the builder
// that interceptors use to change it (jj() = newBuilder).
package com.bytedance.retrofit2.a;

import com.bytedance.retrofit2.c.h;

import java.util.ArrayList;
import java.util.List;

public final class c {
    private final String method;
    private final String url;
    private final List<b> headers;
    private final h body;
    private Object extraInfo;

    public c(String method, String url, List<b> headers, h body, Object extraInfo) {
        this(method, url, headers, body);
        this.extraInfo = extraInfo;
    }

    public c(String method, String url, List<b> headers, h body) {
        this.method = method;
        this.url = url;
        this.headers = headers == null ? new ArrayList<b>() : new ArrayList<>(headers);
        this.body = body;
    }

    public String getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    /** The @ExtraInfo argument of the call, or null. */
    public Object getExtraInfo() {
        return extraInfo;
    }

    /** The headers. */
    public List<b> jh() {
        return headers;
    }

    /** The body, null for a GET. */
    public h ji() {
        return body;
    }

    /** A builder that starts from this request. */
    public a jj() {
        return new a(this);
    }

    public static final class a {
        private String method;
        private String url;
        private List<b> headers;
        private h body;
        private Object extraInfo;

        a(c request) {
            method = request.method;
            url = request.url;
            headers = request.headers;
            body = request.body;
            extraInfo = request.extraInfo;
        }

        /** Replaces the headers. */
        public a u(List<b> headers) {
            this.headers = headers;
            return this;
        }

        /** Sets method and body. */
        public a a(String method, h body) {
            this.method = method;
            this.body = body;
            return this;
        }

        /** Builds the request. */
        public c jk() {
            return new c(method, url, headers, body, extraInfo);
        }
    }
}
