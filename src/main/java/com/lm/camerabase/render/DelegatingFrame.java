/*
 * Wraps another FrameBase and forwards every Frame call and the format to it, adding pooling hooks
 * and face-detection access. It counts as reusable only while the wrapped frame's format is 16,
 * and abandoning it releases the wrapped frame. readFrame and getFaceResult fill one shared
 * DetectResult in place. status is set from outside and read back by getStatus.
 */
package com.lm.camerabase.render;

import android.graphics.RectF;

import com.lm.camerabase.common.DataCirculator;
import com.lm.camerabase.detect.DetectResult;
import com.lm.camerabase.utils.AspectRatioUtils.Size;

import java.nio.ByteBuffer;

public final class DelegatingFrame extends FrameBase implements DataCirculator.Abandonable, DataCirculator.Reusable, FaceAwareFrame {
    /**
     * Public and replaceable; every method reads it at call time, so it must be non-null.
     */
    public FrameBase delegate;
    private DetectResult mFaceDetectResult = new DetectResult();
    public int status = 0;

    public DelegatingFrame(FrameBase frameBase) {
        this.delegate = frameBase;
    }

    @Override
    public final void update(FrameRegion config) {
        this.delegate.update(config);
    }

    @Override
    public final int getTexture() {
        return this.delegate.getTexture();
    }

    @Override
    public final ByteBuffer readPixels(Size outSize) {
        return this.delegate.readPixels(outSize);
    }

    @Override
    public final ByteBuffer getAbgrPixels() {
        return this.delegate.getAbgrPixels();
    }

    @Override
    public final int width() {
        return this.delegate.width();
    }

    @Override
    public final int height() {
        return this.delegate.height();
    }

    @Override
    public final RectF getCropRect() {
        return this.delegate.getCropRect();
    }

    @Override
    public final void release() {
        this.delegate.release();
    }

    @Override
    public final void setFormat(int format) {
        this.delegate.setFormat(format);
    }

    @Override
    public final int getFormat() {
        return this.delegate.getFormat();
    }

    @Override
    public final boolean isReusable() {
        return this.delegate.getFormat() == 16;
    }

    @Override
    public final void onAbandon() {
        this.delegate.release();
    }

    /**
     * Reads the delegate's pixels, then stores the width and height they report on the shared
     * detect result.
     */
    @Override
    public final ByteBuffer readFrame(Size outSize) {
        ByteBuffer buffer = readPixels(outSize);
        this.mFaceDetectResult.rowStride = outSize.width;
        this.mFaceDetectResult.pixelStride = outSize.height;
        return buffer;
    }

    /**
     * Returns the same object on every call, refreshed with the delegate's current size.
     */
    @Override
    public final DetectResult getFaceResult() {
        this.mFaceDetectResult.width = this.delegate.width();
        this.mFaceDetectResult.height = this.delegate.height();
        return this.mFaceDetectResult;
    }

    @Override
    public final int getStatus() {
        return this.status;
    }
}
