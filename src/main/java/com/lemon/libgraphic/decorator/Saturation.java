/*
 * The constructor creates the native saturation object and keeps its handle in the inherited
 * mNativeHandle.
 */
package com.lemon.libgraphic.decorator;

/**
 * The native saturation decorator; adjust(progress) sets its strength from 0 to 1.
 */
public class Saturation extends Decorator {

    public Saturation() {
        this.mNativeHandle = nativeCreate();
    }

    private native long nativeCreate();
}
