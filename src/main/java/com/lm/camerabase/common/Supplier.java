/*
 * Flag and Value only narrow meaning and still return Object; BooleanSupplier and StringSupplier
 * narrow get() to Boolean and String through covariant return, so code needing a typed value uses
 * those.
 */
package com.lm.camerabase.common;

/**
 * A setting read on every get(), so a supplier installed by the app sees later changes.
 */
public interface Supplier<T> {
    T get();

    /** A yes/no setting; get() yields a Boolean. */
    interface Flag extends Supplier<Object> {
    }

    /** A setting that may be unset; get() may yield null. */
    interface Value extends Supplier<Object> {
    }

    interface BooleanSupplier extends Flag {
        @Override
        Boolean get();
    }

    interface StringSupplier extends Value {
        @Override
        String get();
    }
}
