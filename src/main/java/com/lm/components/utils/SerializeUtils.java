/*
 * Turns a Serializable object into bytes with ObjectOutputStream and reads it back with
 * ObjectInputStream. deserialize returns a plain Object, which the caller casts to the stored
 * type.
 */
package com.lm.components.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Java serialization of stored parameters to and from bytes.
 */
public final class SerializeUtils {
    private SerializeUtils() {
    }

    public static byte[] toByteArray(Serializable object) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(object);
        }
        // The stream is closed before the buffer is read, which flushes its buffered block data.
        // Reading inside the try could return a short array.
        return bytes.toByteArray();
    }

    public static Object deserialize(byte[] data) throws IOException, ClassNotFoundException {
        // Empty or truncated data fails with an IOException while the stream header or the object
        // is read.
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data))) {
            return in.readObject();
        }
    }
}
