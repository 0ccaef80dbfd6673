package com.jakewharton.io;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Reads lines of text from an underlying stream.
 * Lines can be terminated by '\n' or '\r\n'.
 */

final class LineReader implements Closeable {
    private final InputStream in;
    final Charset charset;

    /*
     * buf[pos..end) holds buffered data that has not been read yet.
     * end is set to -1 while an unterminated line is being collected.
     */
    private byte[] buf;
    private int pos;
    private int end;

    /**
     * Only US-ASCII is accepted. Any other charset throws IllegalArgumentException from the
     * private constructor.
     */
    public LineReader(InputStream in, Charset charset) {
        this(in, charset, (byte) 0);
    }

    /**
     * Constructs a new {@code LineReader}.
     *
     * @param in       the {@code InputStream} to read data from.
     * @param charset  the encoding used to decode the data.
     * @throws NullPointerException     if {@code in} or {@code charset} is null.
     * @throws IllegalArgumentException if {@code charset} is not supported.
     */
    private LineReader(InputStream in, Charset charset, byte dummy) {
        if (in == null || charset == null) {
            throw new NullPointerException();
        }
        // With US-ASCII each byte is one character, so scanning raw bytes for '\n' and '\r' finds
        // real line breaks.
        if (!charset.equals(StandardCharsets.US_ASCII)) {
            throw new IllegalArgumentException("Unsupported encoding");
        }

        this.in = in;
        this.charset = charset;
        buf = new byte[8192];
    }

    /**
     * Closes the reader by closing the underlying {@code InputStream} and
     * marking this reader as closed.
     *
     * @throws IOException for errors when closing the underlying {@code InputStream}.
     */
    @Override
    public final void close() throws IOException {
        // Locks on the stream, as readLine does, so close and readLine never overlap. Once buf is
        // null a second close does nothing.
        synchronized (in) {
            if (buf != null) {
                buf = null;
                in.close();
            }
        }
    }

    /**
     * Reads the next line of text from the underlying {@code InputStream}.
     * <p/>
     * <p> A line of text is represented by zero or more characters followed by
     * {@code '\n'} or {@code "\r\n"}. The string does not include the newline sequence.
     *
     * @return the contents of the line, not including any line-termination
     * characters.
     * @throws EOFException if the end of the stream is reached before a line terminator.
     * @throws IOException if the underlying {@code InputStream} throws an {@code IOException}.
     */
    public final String readLine() throws IOException {
        synchronized (in) {
            if (buf == null) {
                throw new IOException("LineReader is closed");
            }
            // Read more data if we are at the end of the buffered data.
            // This also covers end == -1 left behind by an earlier failed read.
            if (pos >= end) {
                fillBuffer();
            }
            // Try to find LF in the buffered data and return the line if successful.
            for (int i = pos; i != end; ++i) {
                if (buf[i] == '\n') {
                    // The check on i != pos keeps a '\r' from the previous line out of the test. A
                    // '\r' right before '\n' is dropped from the result.
                    int lineEnd = (i != pos && buf[i - 1] == '\r') ? i - 1
                            : i;
                    String res = new String(buf, pos, lineEnd - pos, charset.name());
                    // Skips past the '\n' so the next call starts at the following line.
                    pos = i + 1;
                    return res;
                }
            }

            // Let's anticipate up to 80 characters on top of those already read.
            ByteArrayOutputStream out = new ByteArrayOutputStream(end - pos + 80) {
                @Override
                public String toString() {
                    // buf and count here are the ByteArrayOutputStream's own fields, not the
                    // reader's buffer. A "\r\n" split across two fills leaves '\r' as the last
                    // collected byte, so it is trimmed here.
                    int length = (count > 0 && buf[count - 1] == '\r') ? count - 1
                            : count;
                    try {
                        return new String(buf, 0, length, charset.name());
                    } catch (UnsupportedEncodingException e) {
                        throw new AssertionError(e); // Since we control the charset this will never happen.
                    }
                }
            };

            while (true) {
                // On the first pass this copies the unread tail. After a refill pos is 0, so it
                // copies the whole previous fill.
                out.write(buf, pos, end - pos);
                // Mark unterminated line in case fillBuffer throws EOFException or IOException.
                end = -1;
                fillBuffer();
                // Try to find LF in the buffered data and return the line if successful.
                for (int i = pos; i != end; ++i) {
                    if (buf[i] == '\n') {
                        // A '\n' at pos adds nothing. Any '\r' before it is already in out.
                        if (i != pos) {
                            out.write(buf, pos, i - pos);
                        }
                        pos = i + 1;
                        return out.toString();
                    }
                }
            }
        }
    }

    private void fillBuffer() throws IOException {
        // Reads at most 8192 bytes and may return fewer. End of stream throws, so a last line
        // without '\n' is never returned.
        int result = in.read(buf, 0, buf.length);
        if (result == -1) {
            throw new EOFException();
        }
        // pos and end change only after a successful read. After an exception end stays -1 and the
        // partial line collected so far is dropped.
        pos = 0;
        end = result;
    }
}
