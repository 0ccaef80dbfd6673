package com.facebook.a;

import java.io.IOException;
import java.io.InputStream;

/**
 * Byte source that can be reopened, with a known length.
 */
public interface BinaryResource {
    /**
     * @return a new stream
     */
    InputStream openStream() throws IOException;

    /**
     * @return the size in bytes
     */
    long size();
}
