/*
 * Runnable that, when run, has the fragment's effect translator update the sub-level key for the
 * effect item passed to the constructor.
 */
package com.lemon.faceu.plugin.camera.fragment;

import com.sollanor.fuport.common.effectstg.EffectItem;

public final class SubLevelKeyUpdater implements Runnable {
    final CuteCameraFragment fragment;
    final EffectItem item;

    public SubLevelKeyUpdater(CuteCameraFragment fragment, EffectItem item) {
        this.fragment = fragment;
        this.item = item;
    }

    @Override
    public final void run() {
        fragment.effectTranslator.updateSubLevelKey(item);
    }
}
