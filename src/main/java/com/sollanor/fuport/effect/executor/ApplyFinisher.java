/*
 * Clears the storage's updating flag once the concatenated group and info inserts have ended,
 * whether they completed or failed.
 */
package com.sollanor.fuport.effect.executor;

final class ApplyFinisher implements io.reactivex.functions.Action {
    final EffectUpdateExecutor executor;

    ApplyFinisher(EffectUpdateExecutor executor) {
        this.executor = executor;
    }

    @Override
    public final void run() {
        this.executor.effectInfoStorage.setUpdating(false);
    }
}
