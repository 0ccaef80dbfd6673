/*
 * Merges the new and updated effect infos into storage on an io thread, then reports the outcome
 * on the subject: true on success, or the exception on failure. For new users it also posts a
 * NewUserEvent after the merge, with 2 when the panel config's newUserFlag is set and 3 otherwise.
 * EffectUpdateExecutor turns this subject's first signal into a completion, and an error counts as
 * one too, before ApplyFinisher clears the updating flag.
 */
package com.sollanor.fuport.effect.executor;

import com.sollanor.fuport.common.appstate.FuCore;
import com.sollanor.fuport.common.events.NewUserEvent;
import com.sollanor.fuport.effect.EffectPanelConfig;
import com.lm.components.thread.event.EventBus;
import com.lemon.faceu.sdk.utils.Logger;

import java.util.List;

final class EffectInfoInserter implements io.reactivex.functions.Consumer<Object> {
    final EffectUpdateExecutor executor;
    final List newInfos;
    final List updatedInfos;
    final io.reactivex.subjects.Subject<Object> subject;

    EffectInfoInserter(EffectUpdateExecutor executor, List newInfos, List updatedInfos, io.reactivex.subjects.Subject<Object> subject) {
        this.executor = executor;
        this.newInfos = newInfos;
        this.updatedInfos = updatedInfos;
        this.subject = subject;
    }

    @Override
    public final void accept(Object value) throws Exception {
        try {
            this.executor.effectInfoStorage.mergeEffects(this.newInfos, this.updatedInfos);
            // The event is posted only after mergeEffects returns; a merge that throws skips it
            // and goes straight to onError.
            if (FuCore.getCore().isNewUser) {
                if (EffectPanelConfig.getInstance().newUserFlag) {
                    EventBus.INSTANCE.post(new NewUserEvent(2));
                } else {
                    EventBus.INSTANCE.post(new NewUserEvent(3));
                }
            }

            synchronized(this) {
                this.subject.onNext(Boolean.valueOf(true));
            }
        } catch (Exception e) {
            Logger.e("EffectUpdateExecutor", "failed to insert effect infos", e);
            synchronized(this) {
                this.subject.onError(e);
            }
        }

    }
}
