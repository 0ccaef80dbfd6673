/*
 * Checked exception that carries only a caller-supplied message.
 */
package com.lemon.faceu.sdk.exceptions;

public class AudioUninitializedException extends Exception {

    public AudioUninitializedException(String msg) {
        super(msg);
    }

}
