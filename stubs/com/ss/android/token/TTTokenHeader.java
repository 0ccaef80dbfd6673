// Stand-in for the account SDK's TTTokenHeader (outside SDK, not served): one response header.
package com.ss.android.token;

public class TTTokenHeader {
    public final String name;
    public final String value;

    public TTTokenHeader(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
