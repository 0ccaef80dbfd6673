/*
 * The constructor creates the native highlights object and keeps its handle in the inherited
 * mNativeHandle.
 */
package com.lemon.libgraphic.decorator;

/**
 * The native highlights decorator; adjust(progress) sets its strength from 0 to 1.
 */
public class Highlight extends Decorator {

    public Highlight() {
        this.mNativeHandle = nativeCreate();
    }

    private native long nativeCreate();
}
