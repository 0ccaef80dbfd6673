/*
 * Keeps one shared guide state for showing a one-time tip popup next to an effect's view. Callers
 * register effect views with cacheView, keyed by effect id, and set pendingEffectId;
 * showCollectionGuideIfNeed then posts a ShowGuideTask to the main thread, which looks up that
 * id's view and anchors the popup to it. Every step is gated by enabled and by a preferences flag
 * that stays 0 until ShowGuideTask writes 1. After that, nothing new is cached or posted.
 */
package com.sollanor.fuport.effect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.LongSparseArray;
import android.view.View;
import android.widget.PopupWindow;

import com.sollanor.fuport.common.storage.SettingsStore.CameraPrefs;

import java.lang.ref.WeakReference;

public class CollectionGuide {
    static final String TAG = "b";
    public boolean enabled = true;

    /**
     * Held weakly, so once the popup has been collected dismissGuide finds nothing to dismiss.
     */
    WeakReference<PopupWindow> guidePopup;
    public long pendingEffectId;
    public long lastShownEffectId;
    View mTargetView;

    /**
     * Maps effect id to its view, starting with capacity 20; the values are weak so cached item
     * views can still be collected, and ShowGuideTask treats a cleared reference as no view.
     */
    LongSparseArray<WeakReference<View>> viewCache = new LongSparseArray<>(20);
    /**
     * Bound to the main looper so ShowGuideTask builds and shows the PopupWindow on the UI thread.
     */
    public Handler mUiHandler = new Handler(Looper.getMainLooper());

    private CollectionGuide() {
    }

    public final void cacheView(long effectId, View view) {
        // Views are cached only while the guide has not been shown; caching the same id again
        // replaces the earlier entry.
        if (CollectionGuide.shouldShowGuide()) {
            if (this.enabled && view != null) {
                this.viewCache.put(effectId, new WeakReference<>(view));
            }
        }
    }

    public final void removeCachedView(long effectId) {
        if (this.enabled && this.viewCache != null && this.viewCache.size() > 0) {
            this.viewCache.remove(effectId);
        }
    }

    public final void dismissGuide() {
        if (this.guidePopup != null) {
            PopupWindow popupWindow = this.guidePopup.get();
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
        }
    }

    public static boolean shouldShowGuide() {
        com.sollanor.fuport.common.storage.SettingsStore sp = CameraPrefs.INSTANCE;
        // A missing key reads as 0, so the guide counts as unshown until ShowGuideTask stores 1.
        int showed = sp.getInt("sys_effect_collection_new_guide_showed", 0);
        return showed == 0;
    }

    /**
     * Posts the collection guide for pendingEffectId while the guide is on and not yet shown.
     */
    public final void showCollectionGuideIfNeed(Context context) {
        if (this.enabled && shouldShowGuide()) {
            this.mUiHandler.post(new ShowGuideTask(this, context));
        }
    }

    /**
     * The instance is created when this holder class is first used, which happens on the first
     * getInstance call.
     */
    public static final class InstanceHolder {
        public static CollectionGuide instance = new CollectionGuide();
    }

    public static CollectionGuide getInstance() {
        return InstanceHolder.instance;
    }

}
