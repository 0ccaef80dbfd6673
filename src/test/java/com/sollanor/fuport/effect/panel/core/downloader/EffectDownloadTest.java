/*
 * Checks that effect packages are downloaded, unpacked and recorded in the effect storage, with a
 * MockWebServer serving them. setUp clears the storage singletons, gets a fresh EffectStgManager
 * and brings an activity up so the downloads can start. effectZip builds the package in memory;
 * listedDownloader stores an effect at version 1 and points a downloader at the server, while
 * storedEffect stores effect 77 at version 2. Each test then checks the server's recorded request
 * path, the unpacked files and the stored record, which is named as display name, id and version
 * joined by underscores.
 */
package com.sollanor.fuport.effect.panel.core.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.lemon.ltcommon.util.AppLifecycle;
import com.sollanor.fuport.common.appstate.FuCore;
import com.sollanor.fuport.common.effectstg.EffectGroupInfo;
import com.sollanor.fuport.common.effectstg.EffectInfo;
import com.sollanor.fuport.common.effectstg.EffectStgManager;
import com.sollanor.fuport.common.effectstg.EffectStruct;
import com.sollanor.fuport.common.effectstg.room.database.EffectRoomDatabase;
import com.sollanor.fuport.contants.Constants;
import com.sollanor.fuport.effect.panel.data.EffectInfoManager;
import com.sollanor.fuport.effect.panel.data.EffectPanelConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Download and apply an effect: a sticker is fetched, unpacked and stored as ready; a downloaded one is updated silently. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EffectDownloadTest {

    /**
     * One server per test instance: started at the end of setUp and shut down in tearDown.
     */
    private final MockWebServer server = new MockWebServer();
    private EffectStgManager storage;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FuCore.init(app);
        // effects go to the app's private dir, not the shared storage
        Constants.USE_INTERNAL_STORAGE = true;
        // the storage singletons outlive one test's database files
        for (Class<?> type : new Class<?>[]{EffectRoomDatabase.class, EffectStgManager.class}) {
            // Each class's static field named instance is set to null, so the getInstance call
            // just below builds a new one; that call must come after this loop.
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        storage = EffectStgManager.getInstance();
        // the app comes to the foreground, which lets the downloads start
        app.registerActivityLifecycleCallbacks(AppLifecycle.INSTANCE.getLifecycleCallbacks());
        // The activity is created after the callbacks are registered, so its lifecycle events
        // reach AppLifecycle.
        Robolectric.buildActivity(Activity.class).setup();
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Builds a zip with params.txt and img/a.png under one top folder "cat". The tests expect
     * img/a.png directly inside the unpacked folder, and read panelTips "Smile!" and isGame 1 from
     * the params.
     */
    private static byte[] effectZip() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            out.putNextEntry(new ZipEntry("cat/params.txt"));
            out.write("{\"panelTips\": \"Smile!\", \"isGame\": 1, \"sections\": []}".getBytes("UTF-8"));
            out.closeEntry();
            out.putNextEntry(new ZipEntry("cat/img/a.png"));
            out.write(new byte[]{1, 2, 3});
            out.closeEntry();
        }
        return bytes.toByteArray();
    }

    /**
     * Saves effect 77 as an already unpacked version 2 at /old/cat, with the given count of failed
     * updates, and returns the record as read back from storage.
     */
    private EffectInfo storedEffect(int failTimes) {
        EffectInfo info = new EffectInfo();
        info.setEffectId(77L);
        info.setDisplayName("Cat");
        info.setVersion(2);
        info.setZip("e77.zip");
        info.setUnzipUrl("/old/cat");
        info.setUpdateFailTime(failTimes);
        assertTrue(storage.saveEffect(info));
        return storage.getEffect(77L);
    }

    /**
     * Polls up to 200 times with 50 ms sleeps, about ten seconds, and then asserts once more, so a
     * timeout fails the test.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** A downloader for one listed sticker whose package the server sends next. */
    private EffectDownloader listedDownloader(long id, String name) throws Exception {
        // The package is queued first, so the downloader's request gets it; with the prefix ending
        // in /res/, the request path is /res/e<id>.zip.
        server.enqueue(new MockResponse().setBody(new Buffer().write(effectZip())));
        EffectInfo listed = new EffectInfo();
        listed.setEffectId(id);
        listed.setDisplayName(name);
        listed.setVersion(1);
        listed.setZip("e" + id + ".zip");
        assertTrue(storage.saveEffect(listed));
        EffectGroupInfo group = new EffectGroupInfo();
        group.setEffectInfos(Collections.singletonList(listed));
        EffectStruct struct = new EffectStruct();
        struct.prefix = server.url("/res/").toString();
        struct.firsts = Collections.singletonList(group);
        return new EffectDownloader(new EffectInfoManager(struct, storage));
    }

    @Test
    public void chosenStickerIsDownloadedUnpackedAndStoredAsReady() throws Exception {
        // blockingLast holds the test thread until the download stream gives its last zip info.
        EffectZipInfo zip = listedDownloader(101L, "Dog")
                .downloadEffect(101L, false, true).blockingLast();

        assertEquals("/res/e101.zip", server.takeRequest().getPath());
        // The folder name joins display name, id and version: "Dog", 101 and version 1 give
        // Dog_101_1.
        String unzipped = new File(EffectPanelConfig.getEffectDir(), "Dog_101_1").getAbsolutePath();
        assertEquals(unzipped, zip.getUnzipFilePath());
        assertTrue(new File(unzipped, "img/a.png").exists());
        EffectInfo ready = storage.getEffect(101L);
        assertEquals(3, ready.getDownloadStatus());
        assertEquals(unzipped, ready.getUnzipPath());
        // the kind of effect is read from the unpacked params
        assertEquals(4, ready.getEffectType());
    }

    @Test
    public void stickerAskedForOnTheMainThreadArrivesThere() throws Exception {
        AtomicReference<Thread> arrivedOn = new AtomicReference<>();

        // The subscription does not block; the await loop idles the main looper on each poll, so
        // results posted to it can run.
        listedDownloader(102L, "Fox")
                .downloadEffect(102L, true, true).subscribe(zip -> arrivedOn.set(Thread.currentThread()));

        await(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return arrivedOn.get() != null;
        });
        assertEquals(Looper.getMainLooper().getThread(), arrivedOn.get());
    }

    @Test
    public void newPackageIsUnpackedAppliedAndTheOldFilesMarkedForRemoval() throws Exception {
        server.enqueue(new MockResponse().setBody(new Buffer().write(effectZip())));
        EffectInfo stored = storedEffect(0);

        new EffectSilentDownloader(server.url("/res/").toString(), storage)
                .downloadSilently(Collections.singletonList(stored), false);

        // The silent download runs in the background, so the test waits until the panel tips from
        // the new params reach storage.
        await(() -> "Smile!".equals(storage.getEffect(77L).getPanelTips()));
        assertEquals("/res/e77.zip", server.takeRequest().getPath());
        EffectInfo updated = storage.getEffect(77L);
        // Cat, id 77 and stored version 2 give the folder Cat_77_2.
        String unzipped = new File(EffectPanelConfig.getEffectDir(), "Cat_77_2").getAbsolutePath();
        assertEquals(unzipped, updated.getUnzipPath());
        assertTrue(new File(unzipped, "img/a.png").exists());
        assertEquals(1, updated.getIsGame());
        assertEquals(1, updated.getIsAutoUpdate());
        // The path the effect used before the update, /old/cat, is the one listed as dirty.
        assertEquals(Collections.singletonList("/old/cat"), storage.getDirtyUnzipUrls());
        // the downloaded zip itself is not kept
        for (String name : new File(EffectPanelConfig.getEffectDir()).list()) {
            assertTrue(name, !name.endsWith(".dat"));
        }
    }

    @Test
    public void failedDownloadsAreCountedAndTheSeventhEndsTheRetries() throws Exception {
        // Five 404 responses are queued, yet the stored count is expected to go from 6 to 7 and
        // stay there. The record must keep download status 0, its old unzip path and no dirty
        // paths.
        for (int i = 0; i < 5; i++) {
            server.enqueue(new MockResponse().setResponseCode(404));
        }
        EffectInfo stored = storedEffect(6);

        new EffectSilentDownloader(server.url("/res/").toString(), storage)
                .downloadSilently(Collections.singletonList(stored), false);

        await(() -> storage.getEffect(77L).getUpdateFailTime() == 7);
        EffectInfo failed = storage.getEffect(77L);
        assertEquals(1, failed.getIsAutoUpdate());
        assertEquals(0, failed.getDownloadStatus());
        assertEquals("/old/cat", failed.getUnzipPath());
        assertTrue(storage.getDirtyUnzipUrls().isEmpty());
    }
}
