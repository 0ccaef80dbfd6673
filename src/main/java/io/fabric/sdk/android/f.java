package io.fabric.sdk.android;

/**
 * Callback invoked once some initialization step finishes.
 */
public interface f<T> {
    /**
     * Shared no-op callback for callers that need no notification.
     */
    public static final f eyw = new a();

    public static final class a implements f<Object> {
        @Override
        public final void amz() {
        }

        private a() {
        }
    }

    void amz();
}
