/*
 * Checked exception built either from a plain message or from a class name, prefixed with a fixed
 * label, together with its cause.
 */
package com.lemon.faceu.sdk.exceptions;

public class CursorConvertException extends Exception {

    public CursorConvertException (String msg) {
        super(msg);
    }

    public CursorConvertException (String className, Throwable throwable) {
        super("CursorConvertException: " + className, throwable);
    }

}
