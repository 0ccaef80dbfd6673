/*
 * Holds the state shared by the guide flow: the current guide dialog, which GuideDismissListener
 * clears, a weak reference to the host activity so the helper does not keep it alive, and the
 * listener copied into each new dialog.
 */
package com.sollanor.fuport.effect;

import android.app.Activity;

import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;

public final class EffectPlayGuideHelper {

    private final String TAG = "EffectPlayGuideHelper";

    EffectPlayGuideDialog guideDialog;

    WeakReference<Activity> activityRef;

    public Disposable disposable;

    public StickerGuideListener stickerGuideListener;

    public EffectPlayGuideHelper(final Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

}
