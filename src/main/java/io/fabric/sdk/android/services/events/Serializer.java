/*
 * Turns one event into the bytes RollingEventStore appends to the active file.
 */
package io.fabric.sdk.android.services.events;

import java.io.IOException;

public interface Serializer<T> {
    byte[] serialize(T t) throws IOException;
}
