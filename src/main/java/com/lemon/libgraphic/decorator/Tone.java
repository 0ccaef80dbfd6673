/*
 * The constructor creates the native tone object and keeps its handle in the inherited
 * mNativeHandle.
 */
package com.lemon.libgraphic.decorator;

/**
 * The native tone (tint) decorator; adjust(progress) sets its strength from 0 to 1.
 */
public class Tone extends Decorator {

    public Tone() {
        this.mNativeHandle = nativeCreate();
    }

    private native long nativeCreate();
}
