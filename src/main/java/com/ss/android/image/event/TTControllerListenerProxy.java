/*
 * Wraps a Fresco controller listener so each callback first reaches the wrapped listener, if there
 * is one, while submit, final-image and failure callbacks also start or stop a load-time trace for
 * one Image in the TTImageSystraceMonitor singleton. A trace starts at onSubmit and ends at
 * onFinalImageSet with result "succ" or at onFailure with "fail"; the intermediate and release
 * callbacks only forward.
 */
package com.ss.android.image.event;

import android.content.Context;
import android.graphics.drawable.Animatable;

import com.facebook.drawee.controller.BaseControllerListener;
import com.ss.android.image.Image;

import java.lang.ref.WeakReference;

import javax.annotation.Nullable;

public class TTControllerListenerProxy<INFO> extends BaseControllerListener<INFO> {
    /**
     * Held weakly so this listener does not keep the Context alive; once it is collected, get()
     * yields null and the trace records its network state as "none".
     */
    private WeakReference<Context> weakRef;
    /**
     * May be null, in which case each callback does only its trace work.
     */
    private BaseControllerListener<INFO> originListener;
    private Image mImage;

    public TTControllerListenerProxy(Context context, BaseControllerListener originListener, Image image) {
        weakRef = null;
        this.originListener = null;

        weakRef = new WeakReference<>(context);
        this.originListener = originListener;
        mImage = image;
    }

    @Override
    public void onSubmit(String id, Object callerContext) {
        if (originListener != null) {
            originListener.onSubmit(id, callerContext);
        }
        TTImageSystraceMonitor.getInstance().startTrace(mImage);
    }

    @Override
    public void onFinalImageSet(String id, @Nullable INFO imageInfo, @Nullable Animatable anim) {
        if (originListener != null) {
            originListener.onFinalImageSet(id, imageInfo, anim);
        }
        TTImageSystraceMonitor.getInstance().stopTrace(weakRef.get(), mImage, "succ");
    }

    @Override
    public void onIntermediateImageSet(String id, @Nullable INFO imageInfo) {
        if (originListener != null) {
            originListener.onIntermediateImageSet(id, imageInfo);
        }
    }

    @Override
    public void onIntermediateImageFailed(String id, Throwable throwable) {
        if (originListener != null) {
            originListener.onIntermediateImageFailed(id, throwable);
        }
    }

    @Override
    public void onFailure(String id, Throwable throwable) {
        if (originListener != null) {
            originListener.onFailure(id, throwable);
        }
        TTImageSystraceMonitor.getInstance().stopTrace(weakRef.get(), mImage, "fail");
    }

    @Override
    public void onRelease(String id) {
        if (originListener != null) {
            originListener.onRelease(id);
        }
    }
}
