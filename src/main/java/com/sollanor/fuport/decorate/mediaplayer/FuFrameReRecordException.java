/*
 * Unchecked exception built with no argument, a message, or a cause.
 */
package com.sollanor.fuport.decorate.mediaplayer;

public class FuFrameReRecordException extends RuntimeException {
    public FuFrameReRecordException() {
        super();
    }

    public FuFrameReRecordException(String msg) {
        super(msg);
    }

    public FuFrameReRecordException(Throwable ex) {
        super(ex);
    }
}
