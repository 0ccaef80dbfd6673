/*
 * Reads every stored effect info on an io thread and emits the list on the subject, or emits the
 * exception on failure.
 */
package com.sollanor.fuport.effect.executor;

import com.sollanor.fuport.common.effectstg.EffectInfo;
import com.lemon.faceu.sdk.utils.Logger;

import java.util.List;

final class OldInfoFetcher implements io.reactivex.functions.Consumer<Object> {
    final EffectUpdateExecutor executor;
    final io.reactivex.subjects.Subject<Object> subject;

    OldInfoFetcher(EffectUpdateExecutor executor, io.reactivex.subjects.Subject<Object> subject) {
        this.executor = executor;
        this.subject = subject;
    }

    @Override
    public final void accept(Object value) throws Exception {
        try {
            List<EffectInfo> infos = this.executor.effectInfoStorage.getAllEffects();

            synchronized(this) {
                // The executor creates this subject as a BehaviorSubject, so the list is kept for
                // blockingFirst even if it arrives before the handler asks; an error is rethrown
                // there instead.
                this.subject.onNext(infos);
            }
        } catch (Exception e) {
            Logger.e("EffectUpdateExecutor", "failed to get old effctinfos", e);
            synchronized(this) {
                this.subject.onError(e);
            }
        }

    }
}
