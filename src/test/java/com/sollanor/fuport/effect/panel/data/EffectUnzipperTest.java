/*
 * Builds a small zip in a temporary folder and checks that EffectUnzipper.unzip extracts it under
 * a folder named from the effect's display name, id and version. It also checks that the archive's
 * top folder is dropped and that macOS metadata entries are left out.
 */
package com.sollanor.fuport.effect.panel.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.sollanor.fuport.common.effectstg.EffectInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EffectUnzipperTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void unzipsTheResourceFolderWithoutMacJunk() throws Exception {
        File zip = tmp.newFile("effect.zip");
        byte[] image = {1, 2, 3, 4};
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // Three entries, each holding the same four bytes: a real image under the top folder
            // pack, a .DS_Store beside it, and an AppleDouble copy under __MACOSX. Only the first
            // should end up on disk.
            for (String name : new String[]{"pack/img/a.png", "pack/.DS_Store", "__MACOSX/pack/._a.png"}) {
                out.putNextEntry(new ZipEntry(name));
                out.write(image);
                out.closeEntry();
            }
        }
        EffectInfo info = new EffectInfo();
        info.setEffectId(42);
        info.setVersion(3);
        info.setDisplayName("Sparkle");
        File resDir = tmp.newFolder("res");

        String path = EffectUnzipper.unzip(info, resDir.getAbsolutePath(), zip.getAbsolutePath());

        // The folder name is displayName_effectId_version, so "Sparkle", 42 and 3 give
        // Sparkle_42_3, and unzip returns that path.
        assertEquals(new File(resDir, "Sparkle_42_3").getAbsolutePath(), path);
        // pack/img/a.png lands at img/a.png, showing that the leading pack folder is stripped.
        assertArrayEquals(image, Files.readAllBytes(new File(path, "img/a.png").toPath()));
        assertFalse(new File(path, ".DS_Store").exists());
        // A single entry in resDir shows that the __MACOSX tree was not extracted beside the
        // result folder.
        assertEquals(1, resDir.list().length);
    }
}
