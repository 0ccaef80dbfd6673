/*
 * The constructor creates the native brightness object and keeps its handle in the inherited
 * mNativeHandle.
 */
package com.lemon.libgraphic.decorator;

/**
 * The native brightness decorator; adjust(progress) sets its strength from 0 to 1.
 */
public class Brightness extends Decorator {

    public Brightness() {
        this.mNativeHandle = nativeCreate();
    }

    private native long nativeCreate();
}
