// Stand-in for the memory monitor's hprof header reader: the version string (NUL-terminated),
// the id size and the timestamp, big-endian as hprof files write them.
package com.bytedance.memory.shrink;

import java.io.DataInputStream;
import java.io.IOException;

public final class HprofHeaders {
    private HprofHeaders() {
    }

    public static String readVersion(DataInputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int b = in.readUnsignedByte(); b != 0; b = in.readUnsignedByte()) {
            sb.append((char) b);
        }
        return sb.toString();
    }

    public static int readIdSize(DataInputStream in) throws IOException {
        return in.readInt();
    }

    public static long readTimestamp(DataInputStream in) throws IOException {
        return in.readLong();
    }
}
