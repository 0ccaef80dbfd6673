// Stand-in for the TTNet service factory under its second obfuscated name; hands on to
// com.bytedance.ttnet.e.e.
package com.bytedance.ttnet.cache;

public final class e {
    private e() {
    }

    public static <S> S a(String baseUrl, Class<S> service) {
        return com.bytedance.ttnet.e.e.a(baseUrl, service);
    }
}
