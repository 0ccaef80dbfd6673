package com.sollanor.fuport.common.bitmap;

import java.util.concurrent.Callable;

import io.reactivex.n;
import io.reactivex.subjects.a;
import io.reactivex.subjects.c;

public abstract class ReactiveTask<T> {
    public Object payload;
    protected c<T> subject;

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

    /**
     * Nothing runs until subscription. Each subscription assigns a fresh subject before load(), so
     * onNext and onError called before that hit a null subject. onFinish is passed to the returned
     * wrapper.
     */
    public static <T> n<T> toObservable(final ReactiveTask<T> task) {
        return n.f(new Callable<n<T>>() {
            public n<T> call() throws Exception {
                c<T> subject2 = new a().aok();
                task.subject = subject2;
                task.load();
                return subject2.a(new io.reactivex.b.a() {
                    public void run() {
                        task.onFinish();
                    }
                });
            }
        });
    }
}
