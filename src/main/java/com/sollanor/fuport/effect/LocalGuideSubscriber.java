/*
 * Looks up the stored play guide for an effect id and emits a single pair: the effect info with
 * the guide when the guide should be shown, or with null when it should not.
 */
package com.sollanor.fuport.effect;

import android.util.Pair;

import com.sollanor.fuport.common.effectstg.EffectInfo;
import com.sollanor.fuport.common.effectstg.EffectPlayGuideInfo;
import com.sollanor.fuport.common.effectstg.EffectStgManager;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.File;

public final class LocalGuideSubscriber implements ObservableOnSubscribe<Pair<EffectInfo, EffectPlayGuideInfo>> {

    final EffectPlayGuideHelper helper;
    final long effectId;
    final EffectInfo info;

    public LocalGuideSubscriber(final EffectPlayGuideHelper helper, final EffectInfo info, final long effectId) {
        this.helper = helper;
        this.info = info;
        this.effectId = effectId;
    }

    @Override
    public final void subscribe(final ObservableEmitter<Pair<EffectInfo, EffectPlayGuideInfo>> emitter) throws Exception {
        // The null-guide pair is emitted when no guide is stored, when the guide was already shown
        // for this same effect version, or when its material file is missing from the unzip
        // folder. Example: a guide shown at version 3, with the effect now at version 4, fails the
        // version check and is offered again.
        final Pair<EffectInfo, EffectPlayGuideInfo> ret = new Pair<>(info, null);
        final EffectPlayGuideInfo guideInfo = EffectStgManager.getInstance().getPlayGuide(effectId);
        if (guideInfo == null) {
            emitter.onNext(ret);
            return;
        }
        if (guideInfo.isShown() && info.getVersion() == guideInfo.getEffectVersion()) {
            emitter.onNext(ret);
            return;
        }
        final String picPath = info.getUnzipPath() + File.separator + guideInfo.getMaterialFile();
        if (!new File(picPath).exists()) {
            emitter.onNext(ret);
            return;
        }
        emitter.onNext(new Pair<>(info, guideInfo));
    }

}
