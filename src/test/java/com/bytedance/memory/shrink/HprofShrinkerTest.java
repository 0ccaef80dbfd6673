package com.bytedance.memory.shrink;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HprofShrinkerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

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
    public void dumpIsRewrittenAndBadIdSizeRefused() throws Exception {
        File in = dump(4);
        File out = tmp.newFile();
        HprofShrinker.shrinkFile(in, out);
        assertArrayEquals(Files.readAllBytes(in.toPath()), Files.readAllBytes(out.toPath()));

        IOException e = assertThrows(IOException.class, () -> HprofShrinker.shrinkFile(dump(0), tmp.newFile()));
        assertEquals("bad idSize: 0", e.getMessage());
    }
}
