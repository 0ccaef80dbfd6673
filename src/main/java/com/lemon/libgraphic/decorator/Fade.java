/*
 * The constructor creates the native fade object and keeps its handle in the inherited
 * mNativeHandle.
 */
package com.lemon.libgraphic.decorator;

/**
 * The native fade decorator; adjust(progress) sets its strength from 0 to 1.
 */
public class Fade extends Decorator {

    public Fade() {
        this.mNativeHandle = nativeCreate();
    }

    private native long nativeCreate();
}
