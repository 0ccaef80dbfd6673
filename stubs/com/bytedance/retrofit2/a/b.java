// Stand-in for the vendor retrofit fork's request/response header (name and value).
package com.bytedance.retrofit2.a;

public final class b {
    private final String name;
    private final String value;

    public b(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
