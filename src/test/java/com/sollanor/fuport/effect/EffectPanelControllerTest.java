/*
 * Runs the effect panel end to end against a local AppServer that serves a sticker list and one
 * zipped effect from a folder under target. setUp resets process-wide state (the update flag, the
 * storage singleton, the update stamp), points the content domain at the server, runs network
 * tasks on plain threads that post back to the main looper, and brings an activity to the
 * foreground. Each test opens the panel and then polls with await, which advances the main looper
 * and sleeps, until the list or a selection appears. The tests cover the first load, tapping an
 * effect, a later list that changes and drops effects, and an error reply.
 */
package com.sollanor.fuport.effect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.lemon.ltcommon.util.AppLifecycle;
import com.lm.components.network.ttnet.NetworkParams;
import com.lm.components.network.ttnet.VersionInfo;
import com.lm.components.network.ttnet.depend.NetworkDepend;
import com.lm.components.network.ttnet.depend.treadpool.NetTaskExecutor;
import com.lm.components.network.ttnet.depend.treadpool.NetTaskType;
import com.lm.components.networks.AbstractNetworkDispatcher;
import com.lm.components.networks.NetworkManager;
import com.lm.components.thread.event.EventBus;
import com.lm.components.thread.event.EventListener;
import com.lm.components.utils.AppUtils;
import com.sollanor.fuport.common.appstate.FuCore;
import com.sollanor.fuport.common.effectstg.EffectGroupCache;
import com.sollanor.fuport.common.effectstg.EffectInfo;
import com.sollanor.fuport.common.effectstg.EffectStgManager;
import com.sollanor.fuport.common.events.EffectSelectEvent;
import com.sollanor.fuport.common.storage.SettingsStore;
import com.sollanor.fuport.contants.Constants;
import com.sollanor.fuport.contants.UrlHostManagerV2;
import com.sollanor.fuport.effect.panel.data.DefaultEffectPanelDataSource;
import com.sollanor.fuport.effect.panel.tab.EffectGroupTab;
import com.sollanor.fuport.ktmain.ModuleInitializer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.appserver.AppServer;

/** The effect panel loads the sticker list from the server, stores and shows it; a tapped effect is downloaded and selected. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EffectPanelControllerTest {

    /**
     * Serves the files written under data; its address is always read from baseUrl(), never fixed.
     */
    private AppServer server;
    private File data;
    private Activity activity;
    private EffectManagerLayout layout;
    private EffectPanelController controller;

    @Before
    public void setUp() throws Exception {
        // a camera screen hosted earlier in this process without a network may have left its list request unanswered
        java.lang.reflect.Field updating = Class.forName("com.sollanor.fuport.effect.executor.EffectUpdateExecutor").getDeclaredField("updating");
        updating.setAccessible(true);
        updating.set(null, false);
        // the list as the stand-in serves it, with its effect address pointed at this server, and one effect package
        data = new File("target/appserver-effects");
        new File(data, "faceu/v3").mkdirs();
        new File(data, "effect").mkdirs();
        server = new AppServer(data, 0).start();
        String list = new String(Files.readAllBytes(new File("stubs/standin/appserver/data/faceu/v3/stickers.json").toPath()), "UTF-8");
        // The copied list's addresses are rewritten to this server, so downloads reach it, and
        // listShown relies on the prefix starting with baseUrl().
        Files.write(new File(data, "faceu/v3/stickers.json").toPath(), list.replace("http://127.0.0.1:8080", server.baseUrl()).getBytes("UTF-8"));
        // The package bytes are a real zip from effectZip, stored under the effect folder the
        // server serves.
        Files.write(new File(data, "effect/e201.zip.json").toPath(), effectZip());

        Application app = RuntimeEnvironment.getApplication();
        FuCore.init(app);
        AppUtils.init(app);
        ModuleInitializer.init(app, "test");
        app.getApplicationInfo().nativeLibraryDir = app.getCacheDir().getAbsolutePath();
        Fresco.initialize(app);
        // Keeps effect files in the app's own storage.
        Constants.USE_INTERNAL_STORAGE = true;
        // the panel's storage (made once per process) is the one the update writes to
        Field instance = EffectStgManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, DefaultEffectPanelDataSource.INSTANCE.getStorage());
        // the list is due for an update
        SettingsStore.CameraPrefs.INSTANCE.setLong(20214, 0L);

        UrlHostManagerV2.init(app);
        // Routes the "new_content" API domain to this server, so the list request lands here.
        UrlHostManagerV2.updateApiDomains(Collections.<String, Object>singletonMap("new_content", server.baseUrl()));
        NetworkManager.getInstance().init(new AbstractNetworkDispatcher() {
            @Override
            public void setAbvers(String value) {
            }
        });
        // Network work runs on fresh threads while results are posted to the main looper, which is
        // why await both sleeps and idles that looper.
        NetworkDepend.setThreadPoolService(new NetTaskExecutor() {
            @Override
            public Handler getHandler() {
                return new Handler(Looper.getMainLooper());
            }

            @Override
            public void execute(Runnable command, String tag, NetTaskType taskType) {
                new Thread(command, tag).start();
            }
        });
        // Header parameters every request carries; none of the asserts depend on their values.
        NetworkDepend.setHeaderBase(new NetworkParams("en", "android", "5544", "35", "did1", "iid1", "35",
                "us", "uuid1", "US", "5.5.4", "0", "", new VersionInfo(1373, "faceu_oversea", "5544", "5544",
                "5.5.4", "5.5.4"), Collections.<String, String>emptyMap()));

        // the app is in the foreground, which lets downloads start
        app.registerActivityLifecycleCallbacks(AppLifecycle.INSTANCE.getLifecycleCallbacks());
        // setup() moves the activity through create, start and resume, which the lifecycle
        // callbacks registered above observe.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Builds a panel layout, makes it the activity's content, then shows and displays the panel;
     * the tests await the list only after this.
     */
    private void openPanel() {
        layout = new EffectManagerLayout(activity);
        activity.setContentView(layout);
        controller = new EffectPanelController(layout);
        controller.show(null, null);
        controller.displayPanel(true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * A zip holding only cat/params.txt with an empty sections array; the tap test finds
     * params.txt directly in the unzip path, so the cat folder level is not kept.
     */
    private static byte[] effectZip() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            out.putNextEntry(new ZipEntry("cat/params.txt"));
            out.write("{\"sections\": []}".getBytes("UTF-8"));
            out.closeEntry();
        }
        return bytes.toByteArray();
    }

    /**
     * Up to 1000 rounds of 20 ms looper time plus 20 ms real sleep, about 20 s, then a final check
     * that fails the test if the condition never held.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** This server's list is stored and the panel shows it (with the effect's item on screen). */
    private boolean listShown(String effectId) {
        try {
            // All three must hold: the update stamp is set, the item is on screen, and the loaded
            // prefix is this server's, so an older list with another address does not count.
            return SettingsStore.CameraPrefs.INSTANCE.getLong(20214, 0L) > 0 && itemView(effectId) != null
                    && controller.panelLayout.effectView.getEffectInfoManager().getPrefix().startsWith(server.baseUrl());
        } catch (IllegalStateException notLoadedYet) {
            // Reading the panel before its data is loaded throws this, which counts as not shown
            // yet.
            return false;
        }
    }

    /**
     * Item views carry the effect id as content description; the first clickable, shown match is
     * returned, and null when there is none.
     */
    private View itemView(String effectId) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, effectId, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        for (View view : found) {
            if (view.isClickable() && view.isShown()) {
                return view;
            }
        }
        return null;
    }

    @Test
    public void stickerListArrivesAndIsStoredAndShown() throws Exception {
        openPanel();
        await(() -> listShown("202"));

        // Effect 202 is stored from the list but never downloaded, so its status stays 0.
        EffectInfo dog = EffectStgManager.getInstance().getEffect(202L);
        assertEquals("Dog nose", dog.getDisplayName());
        assertEquals(0, dog.getDownloadStatus());
        assertEquals("hot", EffectGroupCache.getInstance().getGroupInfos().get(0).getName());
        // The hot group is the tab at index 1, with its items in list order 201 then 202.
        EffectGroupTab hot = (EffectGroupTab) controller.panelLayout.effectView.getTabs().get(1);
        assertEquals("hot", hot.getGroupName());
        assertEquals(java.util.Arrays.asList(201L, 202L), hot.getItems());
        assertTrue(itemView("201") != null);
    }

    @Test
    public void tappedEffectIsDownloadedAndSelected() throws Exception {
        List<EffectSelectEvent> applied = new ArrayList<>();
        // the selection the panel publishes to the page that applies effects
        EventListener selection = event -> applied.add((EffectSelectEvent) event);
        // Collects every selection event; it is removed in finally so it cannot collect events in
        // later tests.
        EventBus.getInstance().addListener("EffectChangeEvent", selection);
        try {
            openPanel();
            await(() -> listShown("201"));

            // Tapping the item starts the download; the selection event for 201 is awaited after
            // that.
            itemView("201").performClick();

            await(() -> applied.stream().anyMatch(event -> event.mEffectId == 201L));
        } finally {
            EventBus.getInstance().removeListener("EffectChangeEvent", selection);
        }
        EffectInfo cat = EffectStgManager.getInstance().getEffect(201L);
        // Status 3 and params.txt in the unzip path show the package was fetched and unpacked, and
        // the event carries the hot group's name.
        assertEquals(3, cat.getDownloadStatus());
        assertTrue(new File(cat.getUnzipPath(), "params.txt").exists());
        assertEquals("hot", applied.stream().filter(event -> event.mEffectId == 201L).findFirst().get().mGroupName);
    }

    @Test
    public void laterListRewritesChangedEffectAndClearsDroppedOne() throws Exception {
        openPanel();
        await(() -> listShown("202"));
        assertNotNull(EffectStgManager.getInstance().getEffect(202L));
        // the next list drops the dog and brings a new version of the cat
        Files.write(new File(data, "faceu/v3/stickers.json").toPath(), ("{\"ret\": 0, \"data\": {\"version\": 2, "
                + "\"url_prefix\": \"" + server.baseUrl() + "/effect/\", \"firsts\": [{\"id\": 1, \"name\": \"hot\", "
                + "\"seconds\": [201]}], \"resources\": [{\"id\": 201, \"name\": \"cat_ears\", \"version\": 2, "
                + "\"url\": \"e201.zip\"}]}}").getBytes("UTF-8"));
        // Clearing the stamp makes the reload due again.
        SettingsStore.CameraPrefs.INSTANCE.setLong(20214, 0L);

        // the panel loads again when it comes back on screen
        activity.setContentView(new View(activity));
        activity.setContentView(layout);

        // the dropped effect goes offline and the panel's refresh clears it
        await(() -> EffectStgManager.getInstance().getEffect(201L).getVersion() == 2
                && EffectStgManager.getInstance().getEffect(202L) == null);
        // The hot group now lists 201 alone.
        assertEquals(Collections.singletonList(201L), EffectGroupCache.getInstance().getGroupInfos().get(0).getItems());
    }

    @Test
    public void versionErrorStampsTheUpdateSoTheNextTryWaits() throws Exception {
        // An error reply instead of a list; the test only waits for the update stamp to be set
        // anyway.
        Files.write(new File(data, "faceu/v3/stickers.json").toPath(), "{\"ret\": 3502, \"errmsg\": \"version\"}".getBytes("UTF-8"));

        openPanel();

        await(() -> SettingsStore.CameraPrefs.INSTANCE.getLong(20214, 0L) > 0);
    }
}
