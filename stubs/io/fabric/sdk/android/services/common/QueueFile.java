// Stand-in for Fabric's QueueFile (io.fabric.sdk.android:fabric, not served): a file of queued
// records, each a 4-byte length and its bytes, appended as they are added.
package io.fabric.sdk.android.services.common;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Fabric's QueueFile keeps a 16-byte header and a circular buffer; this one only appends.
 */
public class QueueFile implements Closeable {
    private final RandomAccessFile mFile;

    public QueueFile(File file) throws IOException {
        mFile = new RandomAccessFile(file, "rwd");
    }

    public synchronized void add(byte[] data, int count) throws IOException {
        mFile.seek(mFile.length());
        mFile.writeInt(count);
        mFile.write(data, 0, count);
    }

    public synchronized int usedBytes() {
        try {
            return (int) mFile.length();
        } catch (IOException e) {
            return 0;
        }
    }

    public synchronized boolean isEmpty() {
        return usedBytes() == 0;
    }

    @Override
    public synchronized void close() throws IOException {
        mFile.close();
    }
}
