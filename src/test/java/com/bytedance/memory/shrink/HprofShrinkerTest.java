/*
 * Builds a minimal HPROF file of a header and one string record. It checks that HprofShrinker
 * passes the file through unchanged, that FileCompressor zips the result under the dump's own name
 * and deletes the dump, and that an id size of 0 is refused.
 */
package com.bytedance.memory.shrink;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import com.bytedance.memory.util.FileCompressor;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipInputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HprofShrinkerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The header holds the format name, a zero byte, the id size and a timestamp. Then comes one
     * record with tag 0x01, time 7, length 6 (a 4-byte id plus the 2 bytes of ab) and id 42.
     */
    private File dump(int idSize) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeBytes("JAVA PROFILE 1.0.3");
        out.writeByte(0);
        out.writeInt(idSize);
        out.writeLong(1_700_000_000_000L);
        out.writeByte(0x01); // a string record
        out.writeInt(7);
        out.writeInt(4 + 2);
        out.writeInt(42);
        out.writeBytes("ab");
        File file = tmp.newFile();
        Files.write(file.toPath(), bytes.toByteArray());
        return file;
    }

    @Test
    public void dumpIsShrunkThenZippedAndBadIdSizeRefused() throws Exception {
        File in = dump(4);
        File out = new File(tmp.getRoot(), "dump.hprof");
        HprofShrinker.shrinkFile(in, out);
        byte[] shrunk = Files.readAllBytes(out.toPath());
        // With nothing to drop, the shrunk file is byte for byte the input.
        assertArrayEquals(Files.readAllBytes(in.toPath()), shrunk);

        File zip = FileCompressor.compressFile(out); // dump.hprof becomes dump.zip, the dump is removed
        assertEquals("dump.zip", zip.getName());
        assertFalse(out.exists());
        try (ZipInputStream entries = new ZipInputStream(new FileInputStream(zip))) {
            assertEquals("dump.hprof", entries.getNextEntry().getName());
            assertArrayEquals(shrunk, entries.readAllBytes());
        }

        // An id size of 0 is rejected with an IOException whose message names the value.
        IOException e = assertThrows(IOException.class, () -> HprofShrinker.shrinkFile(dump(0), tmp.newFile()));
        assertEquals("bad idSize: 0", e.getMessage());
    }
}
