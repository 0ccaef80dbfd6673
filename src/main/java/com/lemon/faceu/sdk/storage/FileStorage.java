/*
 * File access interface: open input with StreamUtils options, or open output and pass that stream
 * to finish with a success flag; delete removes a file by name.
 */
package com.lemon.faceu.sdk.storage;

import com.lemon.faceu.sdk.utils.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件读写封装接口
 */
public interface FileStorage {


    /**
     * Passes a StreamUtils.InputOptions along with the opened stream.
     */
    InputStream openInput(String file, StreamUtils.InputOptions callback);

    void finish(OutputStream output, boolean success) throws IOException;

    OutputStream openOutput(String file) throws IOException;

    void delete(String file);


    
}
