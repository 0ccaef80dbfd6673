// Stand-in for the memory monitor's hprof writer: writes the header and each unconsumed record
// (the time followed by the body, as HprofReader hands it on) back in hprof layout.
package com.bytedance.memory.shrink;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;

public final class HprofWriter extends ForwardingVisitor {
    private final DataOutputStream out;

    public HprofWriter(OutputStream out) {
        super(null);
        this.out = new DataOutputStream(out);
    }

    @Override
    public void visitHeader(String head, int idSize, long timestamp) {
        try {
            out.writeBytes(head);
            out.writeByte(0);
            out.writeInt(idSize);
            out.writeLong(timestamp);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public void visitUnconsumedRecord(int tag, int size, long fp, byte[] bytes) {
        try {
            out.writeByte(tag);
            out.write(bytes, 0, 4);
            out.writeInt(size);
            out.write(bytes, 4, bytes.length - 4);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public void finish() {
        try {
            out.flush();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
