// Stand-in for the memory monitor's hprof reader. It does not parse heap dumps: after the header
// each top-level record (tag, time, length, body) goes to the visitor unchanged as an
// unconsumed record, so a shrink is a plain copy.
package com.bytedance.memory.shrink;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public final class HprofReader {
    public final DataInputStream in;
    public int idSize;

    public HprofReader(InputStream in) {
        this.in = new DataInputStream(in);
    }

    public void accept(ForwardingVisitor visitor) throws IOException {
        long fp = 0;
        while (true) {
            int tag = in.read();
            if (tag < 0) {
                return;
            }
            int time;
            int length;
            byte[] body;
            try {
                time = in.readInt();
                length = in.readInt();
                body = new byte[length];
                in.readFully(body);
            } catch (EOFException e) {
                throw new IOException("truncated record at " + fp, e);
            }
            byte[] record = new byte[4 + body.length];
            record[0] = (byte) (time >>> 24);
            record[1] = (byte) (time >>> 16);
            record[2] = (byte) (time >>> 8);
            record[3] = (byte) time;
            System.arraycopy(body, 0, record, 4, body.length);
            visitor.visitUnconsumedRecord(tag, length, fp, record);
            fp += 9 + length;
        }
    }
}
