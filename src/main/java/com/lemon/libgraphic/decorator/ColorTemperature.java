/*
 * The constructor creates the native colour temperature object and keeps its handle in the
 * inherited mNativeHandle.
 */
package com.lemon.libgraphic.decorator;

/**
 * The native colour temperature decorator; adjust(progress) sets its strength from 0 to 1.
 */
public class ColorTemperature extends Decorator {

    public ColorTemperature() {
        this.mNativeHandle = nativeCreate();
    }

    private native long nativeCreate();
}
