package com.lemon.ltcommon.extension

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import io.reactivex.disposables.Disposable

fun <T: Any> createObservable(block: (ObservableEmitter<T>) -> Unit): Observable<T> {
    val crossinlineBlock = object: ObservableOnSubscribe<T> {
        override fun subscribe(emitter: ObservableEmitter<T>) {
            // The serialized emitter lets block emit from several threads without breaking the
            // sequential-call rule.
            block(emitter.serialize())
        }
    }

    return Observable.create(crossinlineBlock)
}

fun <T: Any> createSingle(block: () -> T): Single<T> {
    val onSubscribe = object: SingleOnSubscribe<T> {
        override fun subscribe(emitter: SingleEmitter<T>) {
            // An exception thrown by block reaches subscribers as onError.
            emitter.onSuccess(block())
        }
    }

    return Single.create(onSubscribe)
}

/**
 * Errors raised while already connected pass through; otherwise emission waits for a network.
 */
fun Observable<Throwable>.retryOnNetworkError(wifiOnly: Boolean, timeout: Long): Observable<Any> {
    return flatMap(NetworkRetry(wifiOnly, timeout))
}

fun <T: Any> Observable<T>.subscribeQuietly(): Disposable = subscribe(
    NoOpConsumer,
    NoOpRawConsumer,
    NoOpAction
)

/**
 * On an error, waits for the network (Wi-Fi only with wifiOnly) at most timeout ms and subscribes
 * again; an error while connected, or no network in time, ends the stream with that error.
 */
fun <T : Any> Observable<T>.withTimeout(wifiOnly: Boolean, timeout: Long): Observable<T> =
    retryWhen { errors -> errors.retryOnNetworkError(wifiOnly, timeout) }
