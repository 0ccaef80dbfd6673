/*
 * Unchecked player error that stores its message in its own field.
 */
package com.sollanor.fuport.decorate.mediaplayer;

public class FuFramePlayerException extends RuntimeException {
    private String message;

    public FuFramePlayerException(String msg) {
        message = msg;
    }
}
