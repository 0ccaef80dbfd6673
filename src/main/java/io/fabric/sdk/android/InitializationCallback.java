/*
 * Single-method completion callback; Fabric counts kit completions through it and passes EMPTY
 * wherever no counting is wanted.
 */
package io.fabric.sdk.android;

/**
 * Callback invoked once some initialization step finishes.
 */
public interface InitializationCallback<T> {
    /**
     * Shared no-op callback for callers that need no notification.
     */
    public static final InitializationCallback EMPTY = new Empty();

    public static final class Empty implements InitializationCallback<Object> {
        @Override
        public final void success() {
        }

        /**
         * Private constructor, so EMPTY is the only instance.
         */
        private Empty() {
        }
    }

    void success();
}
