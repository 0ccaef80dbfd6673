// Stand-in for the vendor retrofit fork's response body (TypedInput) of streamed calls.
package com.bytedance.retrofit2.c;

import java.io.IOException;
import java.io.InputStream;

public interface g {
    String mimeType();

    long length();

    InputStream in() throws IOException;
}
