/*
 * Starts an AppServer on a temp data folder holding one file of known bytes, and points an
 * UpgradeFileManager at that file. The manager is built on an UpgradeConfig with fixed device and
 * install ids. With the bytes' real MD5 announced, downloadApk must return the download URL and
 * keep the bytes under files/upgrade. With a different MD5 it must return null, report no
 * downloaded apk and leave the upgrade folder empty.
 */
package com.sollanor.fuport.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.appserver.AppServer;

/** The upgrade APK is fetched from the app-server stand-in and kept only when its md5 matches. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UpgradeFileManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private AppServer server;
    private UpgradeFileManager files;
    private final byte[] apk = "apk bytes".getBytes(StandardCharsets.UTF_8);

    @Before
    public void setUp() throws Exception {
        File data = tmp.newFolder("data");
        new File(data, "upgrade").mkdirs();
        // info() requests this path without the .json suffix, so these are the bytes the download
        // must fetch.
        Files.write(new File(data, "upgrade/sweetface_560.json").toPath(), apk);
        // Started with a port argument of 0; all URLs are built from baseUrl() rather than a fixed
        // port.
        server = new AppServer(data, 0).start();
        // Both ids are fixed, so UpgradeConfig needs nothing from the device for them.
        UpgradeConfig host = new UpgradeConfig() {
            @Override
            protected String getDeviceId() {
                return "device";
            }

            @Override
            protected String getInstallId() {
                return "install";
            }
        };
        // The manager reaches the Robolectric application through this field, and the kept apk is
        // looked for under that application's files dir.
        host.application = RuntimeEnvironment.getApplication();
        files = new UpgradeFileManager(host);
        // Removes anything left by an earlier test, so the mismatch test's empty-folder check
        // starts from nothing.
        files.clearCache();
    }

    @After
    public void tearDown() {
        // Stops the server after each test so the next test starts its own.
        server.stop();
    }

    private UpgradeInfo info(String md5) {
        UpgradeInfo info = new UpgradeInfo();
        info.downloadUrl = server.baseUrl() + "/upgrade/sweetface_560";
        info.md5 = md5;
        return info;
    }

    @Test
    public void apkWithTheAnnouncedMd5IsKept() throws Exception {
        // Builds lower-case hex with two digits per byte, 32 characters in all, which is the form
        // the announced md5 is given in.
        StringBuilder md5 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(apk)) {
            md5.append(String.format("%02x", b));
        }
        files.setUpgradeInfo(info(md5.toString()));
        // On a match, downloadApk returns the URL it fetched from.
        assertEquals(server.baseUrl() + "/upgrade/sweetface_560", files.downloadApk());
        assertTrue(files.hasDownloadedApk());
        // The kept file takes the URL's last path segment plus .apk, inside files/upgrade.
        File kept = new File(RuntimeEnvironment.getApplication().getFilesDir(), "upgrade/sweetface_560.apk");
        assertTrue(java.util.Arrays.equals(apk, Files.readAllBytes(kept.toPath())));
    }

    @Test
    public void apkWithAnotherMd5IsDropped() {
        // An MD5 that is not the digest of the served bytes.
        files.setUpgradeInfo(info("00000000000000000000000000000000"));
        assertNull(files.downloadApk());
        assertFalse(files.hasDownloadedApk());
        // list() must not be null here, so the upgrade folder itself still exists after the
        // mismatch; only its contents are gone.
        assertEquals(0, new File(RuntimeEnvironment.getApplication().getFilesDir(), "upgrade").list().length);
    }
}
