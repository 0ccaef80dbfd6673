/*
 * Wraps a callback-style loader as an RxJava Observable. Subscribing gives the task a fresh
 * serialized BehaviorSubject, then runs load(), which pushes results through onNext, onError or
 * forwardError. Disposing the subscription calls onFinish. Because each subscription replaces the
 * subject field, a task subscribed twice sends later values only to the newest subscriber.
 */
package com.sollanor.fuport.common.bitmap;

import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.functions.Action;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.Subject;

public abstract class ReactiveTask<T> {
    public Object payload;
    protected Subject<T> subject;

    public abstract void load();

    public void onFinish() {
    }

    public final void onNext(T t) {
        this.subject.onNext(t);
    }

    public final void onError(Throwable e) {
        this.subject.onError(e);
    }

    public final void forwardError(Throwable t) {
        this.subject.onError(t);
    }

    public static <T> Observable<T> toObservable(final ReactiveTask<T> task) {
        return Observable.defer(new Callable<Observable<T>>() {
            public Observable<T> call() throws Exception {
                // load() runs synchronously before the subject is returned. The BehaviorSubject
                // still passes the latest item, or the error, emitted during load() to the
                // subscriber that arrives afterwards.
                Subject<T> subject2 = BehaviorSubject.<T>create().toSerialized();
                task.subject = subject2;
                task.load();
                return subject2.doOnDispose(new Action() {
                    public void run() {
                        task.onFinish();
                    }
                });
            }
        });
    }
}
