/*
 * The constructor creates the native contrast object and keeps its handle in the inherited
 * mNativeHandle.
 */
package com.lemon.libgraphic.decorator;

/**
 * The native contrast decorator; adjust(progress) sets its strength from 0 to 1.
 */
public class Contrast extends Decorator {

    public Contrast() {
        this.mNativeHandle = nativeCreate();
    }

    private native long nativeCreate();
}
