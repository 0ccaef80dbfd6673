/*
 * The constructor creates the native blemish removal object and keeps its handle in the inherited
 * mNativeHandle.
 */
package com.lemon.libgraphic.decorator;

/**
 * The native blemish removal decorator; adjust(progress) sets its strength from 0 to 1.
 */
public class Spotless extends Decorator {

    public Spotless() {
        this.mNativeHandle = nativeCreate();
    }

    private native long nativeCreate();
}
