/*
 * Wraps a native converter from NV21 data to ABGR pixels. Class loading loads the native library
 * once, the constructor creates a native object whose pointer the proxy keeps, each conversion
 * passes that pointer back, and release or finalization frees it.
 */
package com.lm.camerabase.utils;

public final class NativeYuvConverter {

    /**
     * Set once in the static block: true only if the native library loaded.
     */
    public static boolean support;

    public JniYuvEntryProxy proxy = new JniYuvEntryProxy();

    static {
        try {
            System.loadLibrary("yuv_v2");
            support = true;
        } catch (Throwable e) {
            Logger.e("JniEntryV2", "load lib error", e);
            support = false;
        }
    }

    public NativeYuvConverter() {
        long init = this.proxy.init();
        this.proxy.setObjectPointer(init);
    }

    public final void release() {
        this.proxy.finalize(this.proxy.getObjectPointer());
    }

    public final int nv21RotateAndScaleToAbgrV2(final byte[] nv21Data, final int srcWidth, final int srcHeight, final int rotation, final boolean mirror, final byte[] abgrOut, final int dstWidth, final int dstHeight) {
        return this.proxy.nv21RotateAndScaleToAbgrV2(nv21Data, srcWidth, srcHeight, rotation, mirror, abgrOut, dstWidth, dstHeight, this.proxy.getObjectPointer());
    }

    @Override
    protected final void finalize() throws Throwable {
        this.release();
        super.finalize();
    }

}
