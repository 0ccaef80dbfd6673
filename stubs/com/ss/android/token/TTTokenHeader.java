// Stand-in for the account token SDK's header: one name and value.
package com.ss.android.token;

public final class TTTokenHeader {
    private final String name;
    private final String value;

    public TTTokenHeader(String name, String value) {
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
