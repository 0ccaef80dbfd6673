/*
 * The constructor creates the native grain object and keeps its handle in the inherited
 * mNativeHandle.
 */
package com.lemon.libgraphic.decorator;

/**
 * The native film grain decorator; adjust(progress) sets its strength from 0 to 1.
 */
public class Grain extends Decorator {

    public Grain() {
        this.mNativeHandle = nativeCreate();
    }

    private native long nativeCreate();
}
