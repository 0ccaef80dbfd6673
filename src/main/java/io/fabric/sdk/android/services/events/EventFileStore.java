/*
 * Storage for serialized events: an active file taking appended records, a size check against a
 * limit, and roll-over into named files that can be listed and deleted.
 */
package io.fabric.sdk.android.services.events;

import java.io.File;
import java.io.IOException;
import java.util.List;

public interface EventFileStore {
    boolean canFit(int i, int i2);

    void add(byte[] bArr) throws IOException;

    void closeAndDeleteActiveFile();

    void deleteFiles(List<File> list);

    List<File> getAllFiles();

    List<File> getRollOverFiles();

    int getSize();

    boolean isEmpty();

    void rollOver(String str) throws IOException;
}
