/*
 * Turns an EffectUpdateExecutor's results into an Rx stream of effect structs, each paired with
 * the subclass's storage. The subclass supplies the storage and the executor. observeEffects
 * installs the executor as the shared EffectSubCore core. It emits any cached local struct first,
 * then lets the executor report one update or error through a listener. The listener is detached
 * again on that callback or on dispose.
 */
package com.sollanor.fuport.effect.panel.data

import com.sollanor.fuport.common.effectstg.EffectInfoStorage
import com.sollanor.fuport.common.effectstg.EffectStruct
import com.sollanor.fuport.effect.executor.EffectSubCore
import com.sollanor.fuport.effect.executor.EffectUpdateExecutor
import com.lemon.ltcommon.extension.createObservable
import io.reactivex.Observable

sealed class EffectPanelDataSource {

    abstract val storage: EffectInfoStorage

    protected abstract fun createExecutor(): EffectUpdateExecutor

    fun observeEffects(): Observable<Pair<EffectStruct, EffectInfoStorage>> {
        // Each call builds a new executor and installs it as the shared EffectSubCore core,
        // replacing any core set by an earlier call.
        val executor = createExecutor()
        with(EffectSubCore.singleInstance) {
            core = executor
        }
        // An update error is only reported while no local struct has been emitted
        var failIfNoDataAvailable = true
        return createObservable<Pair<EffectStruct, EffectInfoStorage>> {
            // The listener is registered before the local struct is read and updateIfDue runs, so
            // a result reported during updateIfDue still reaches the emitter. Each callback
            // detaches it, so at most one update result is delivered.
            executor.setListener(object : EffectUpdateExecutor.EffectUpdateListener {
                override fun onStructReady(struct: EffectStruct) {
                    it.onNext(struct to storage)
                    executor.setListener(null)
                }

                override fun onUpdateError(i: Int) {
                    if (failIfNoDataAvailable) {
                        it.onError(IllegalStateException("failed to update effect struct with error code:${i}"))
                    }
                    executor.setListener(null)
                }
            })
            // Reset on each run of this block, so a reused observable again fails on an update
            // error until it emits a local struct.
            failIfNoDataAvailable = true
            val localStruct = executor.getLocalStruct()
            localStruct?.let { struct ->
                it.onNext(struct to storage)
                failIfNoDataAvailable = false
            }
            executor.updateIfDue()
        }.doOnDispose(io.reactivex.functions.Action {
            executor.setListener(null)
            failIfNoDataAvailable = false
        })

    }
}
