// Stand-in for the vendor retrofit fork's request body (TypedOutput).
package com.bytedance.retrofit2.c;

import java.io.IOException;
import java.io.OutputStream;

public interface h {
    String mimeType();

    long length();

    void writeTo(OutputStream out) throws IOException;
}
