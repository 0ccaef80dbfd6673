package my.maya.android.sdk.service_seek;

/**
 * factory of a service
 */
public interface ServiceFactory<T> {
    /**
     * Called on each uncached lookup. Returning null makes ServiceLocator fall back to reflection.
     */
    T create();
}
