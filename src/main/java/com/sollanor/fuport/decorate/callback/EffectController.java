/*
 * Declares the calls an effect component exposes: binding share info and an activity, attaching
 * into a view container, pause, resume, release and destroy, readiness and activity checks,
 * configuration, and applying a bitmap effect.
 */
package com.sollanor.fuport.decorate.callback;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.ViewGroup;

import com.sollanor.fuport.effect.share.ShareInfo;
import com.sollanor.fuport.effect.share2.ShareListener;

public interface EffectController {
    void bindActivity(ShareInfo info, Activity activity);

    boolean isReady();

    void release();

    boolean isActive();

    void attach(Activity activity, ViewGroup container);

    void performDestroy();

    void setEffectConfig(ShareListener configuration);

    void pause();

    void resume();

    void applyEffect(ShareInfo resName, int index, Bitmap newBitmap);
}
