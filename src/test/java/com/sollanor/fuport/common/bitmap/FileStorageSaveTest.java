/*
 * Checks that FileStorage saves into the folder kept in SettingsStore and sends only files that
 * exist to the media scanner. The test stores a folder path in settings and reads it back through
 * getSavePath. It creates a unique .jpg there and writes three bytes to it, then builds a path for
 * an .mp4 that it never creates. Both paths go to scanFileToMediaStoreWithContext, and
 * Robolectric's ShadowMediaScannerConnection records which ones were scanned.
 */
package com.sollanor.fuport.common.bitmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.sollanor.fuport.common.appstate.FuCore;
import com.sollanor.fuport.common.storage.SettingsStore;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaScannerConnection;

// The app's own Application class joins with the start; until then the platform one hosts the test.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileStorageSaveTest {

    @Test
    public void savesIntoTheChosenFolderAndScansOnlyFilesThatExist() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        FuCore.mContext = context;
        File chosen = new File(context.getExternalFilesDir(null), "MyAlbum");
        // The next assert requires getSavePath to return exactly this path, which ties the save
        // folder to the value stored under key 20143.
        SettingsStore.getInstance().setString(20143, chosen.getAbsolutePath());

        String dir = FileStorage.getSavePath();
        assertEquals(chosen.getAbsolutePath(), dir);
        File saved = FileStorage.createUniqueFile(dir, ".jpg");
        try (FileOutputStream out = new FileOutputStream(saved)) {
            out.write(new byte[]{1, 2, 3});
        }
        // This only builds a name and writes nothing, so the file does not exist when it is
        // scanned.
        File missing = new File(dir, FileStorage.generateFileName() + ".mp4");

        FileStorage.scanFileToMediaStoreWithContext(context, saved.getAbsolutePath());
        FileStorage.scanFileToMediaStoreWithContext(context, missing.getAbsolutePath());

        // createUniqueFile must place the file directly in the chosen folder, not in a subfolder
        // of it.
        assertEquals(chosen, saved.getParentFile());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getAbsolutePath()));
        assertFalse(ShadowMediaScannerConnection.getSavedPaths().contains(missing.getAbsolutePath()));
    }
}
