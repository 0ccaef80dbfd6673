/*
 * Unchecked exception that keeps the source path together with a message, a wrapped exception, or
 * neither.
 */
package com.lemon.faceu.sdk.media;

public class FrameLoadException extends RuntimeException {

    private String sourcePath;

    public FrameLoadException(String path, String msg) {
        super(msg);
        sourcePath = path;
    }

    public FrameLoadException(String path, Exception e) {
        super(e);
        sourcePath = path;
    }

    public FrameLoadException(String path) {
        sourcePath = path;
    }

}
