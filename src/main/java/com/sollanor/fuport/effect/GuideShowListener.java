/*
 * Once the guide dialog is on screen, saves that the guide was shown by running
 * GuideBindSubscriber on the IO scheduler, which keeps the storage write off the main thread. The
 * pair must hold an EffectInfo first and an EffectPlayGuideInfo second, as GuideShowConsumer
 * passes it.
 */
package com.sollanor.fuport.effect;

import android.content.DialogInterface;
import android.util.Pair;

import com.sollanor.fuport.common.effectstg.EffectInfo;
import com.sollanor.fuport.common.effectstg.EffectPlayGuideInfo;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

final class GuideShowListener implements DialogInterface.OnShowListener{

    final EffectPlayGuideHelper helper;
    final Pair pair;

    GuideShowListener(final EffectPlayGuideHelper helper, final Pair pair) {
        this.helper = helper;
        this.pair = pair;
    }

    @Override
    public final void onShow(final DialogInterface dialog) {
        final EffectInfo effectInfo = (EffectInfo) pair.first;
        final EffectPlayGuideInfo guideInfo =
                (EffectPlayGuideInfo) pair.second;
        //存一份guideInfo标识已弹出
        Observable.create(new GuideBindSubscriber(helper, guideInfo, effectInfo))
                .subscribeOn(Schedulers.io())
                .subscribe();
    }
}
