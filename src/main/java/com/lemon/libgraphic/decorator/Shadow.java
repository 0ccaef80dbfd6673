/*
 * The constructor creates the native shadows object and keeps its handle in the inherited
 * mNativeHandle.
 */
package com.lemon.libgraphic.decorator;

/**
 * The native shadows decorator; adjust(progress) sets its strength from 0 to 1.
 */
public class Shadow extends Decorator {

    public Shadow() {
        this.mNativeHandle = nativeCreate();
    }

    private native long nativeCreate();
}
