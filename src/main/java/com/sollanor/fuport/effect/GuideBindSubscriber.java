/*
 * On subscription, marks the guide as shown, stores the effect's current version on it and saves
 * it through EffectStgManager, emitting nothing. LocalGuideSubscriber skips a guide only while it
 * is shown and that stored version matches the effect's, so a new effect version brings the guide
 * back.
 */
package com.sollanor.fuport.effect;

import com.sollanor.fuport.common.effectstg.EffectInfo;
import com.sollanor.fuport.common.effectstg.EffectPlayGuideInfo;
import com.sollanor.fuport.common.effectstg.EffectStgManager;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

final class GuideBindSubscriber implements ObservableOnSubscribe<Boolean> {

    final EffectInfo info;
    final EffectPlayGuideInfo guideInfo;

    final EffectPlayGuideHelper helper;

    GuideBindSubscriber(final EffectPlayGuideHelper helper,
                        final EffectPlayGuideInfo guideInfo,
                        final EffectInfo info) {
        this.helper = helper;
        this.guideInfo = guideInfo;
        this.info = info;
    }

    @Override
    public final void subscribe(final ObservableEmitter<Boolean> emitter) throws Exception {
        guideInfo.markShown();
        guideInfo.setEffectVersion(info.getVersion());
        EffectStgManager.getInstance().savePlayGuide(guideInfo);
    }
}
