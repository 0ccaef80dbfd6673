// Stand-in for the vendor retrofit fork's Response: status, headers and the converted body (jf()).
package com.bytedance.retrofit2;

import com.bytedance.retrofit2.a.b;
import com.bytedance.retrofit2.a.c;

import java.util.List;

public final class x<T> {
    private final int code;
    private final List<b> headers;
    private final T body;
    private c request;

    public x(c request, int code, List<b> headers, T body) {
        this(code, headers, body);
        this.request = request;
    }

    public x(int code, List<b> headers, T body) {
        this.code = code;
        this.headers = headers;
        this.body = body;
    }

    /** The request that was sent, or null. */
    public c jd() {
        return request;
    }

    public boolean isSuccessful() {
        return code >= 200 && code < 300;
    }

    public int code() {
        return code;
    }

    /** The headers. */
    public List<b> je() {
        return headers;
    }

    /** The body. */
    public T jf() {
        return body;
    }
}
