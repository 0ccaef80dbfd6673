package io.fabric.sdk.android;

/**
 * Callback invoked once some initialization step finishes.
 */
public interface InitializationCallback<T> {
    /**
     * Shared no-op callback for callers that need no notification.
     */
    public static final InitializationCallback eyw = new a();

    public static final class a implements InitializationCallback<Object> {
        @Override
        public final void amz() {
        }

        private a() {
        }
    }

    void amz();
}
