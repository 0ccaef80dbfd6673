/*
 * The constructor creates the native sharpness object and keeps its handle in the inherited
 * mNativeHandle.
 */
package com.lemon.libgraphic.decorator;

/**
 * The native sharpness decorator; adjust(progress) sets its strength from 0 to 1.
 */
public class Sharpen extends Decorator {

    public Sharpen() {
        this.mNativeHandle = nativeCreate();
    }

    private native long nativeCreate();
}
