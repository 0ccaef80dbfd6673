// Stand-in for the vendor retrofit fork's Response: status, headers and the converted body (jf()).
package com.bytedance.retrofit2;

import com.bytedance.retrofit2.a.b;

import java.util.List;

public final class x<T> {
    private final int code;
    private final List<b> headers;
    private final T body;

    public x(int code, List<b> headers, T body) {
        this.code = code;
        this.headers = headers;
        this.body = body;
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
