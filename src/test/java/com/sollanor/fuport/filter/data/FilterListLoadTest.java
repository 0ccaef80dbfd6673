/*
 * Checks how filters are loaded and listed. The first test runs a local AppServer on stub data,
 * points the new_content domain at it, and wires the network layer so tasks run on new threads and
 * callbacks post to the main looper. It builds a FilterPanel and FilterController as the edit page
 * does, reloads, and polls until the controller reports its content loaded. The list and the
 * shared filter store must then hold "Soft" as filter 201; a finally block restores the domain and
 * the store. The other tests exercise FilterPanelDataManager's removal of a collected filter and
 * LocalFilterCommand's teeth fallback.
 */
package com.sollanor.fuport.filter.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.lm.components.network.ttnet.NetworkParams;
import com.lm.components.network.ttnet.VersionInfo;
import com.lm.components.network.ttnet.depend.NetworkDepend;
import com.lm.components.network.ttnet.depend.treadpool.NetTaskExecutor;
import com.lm.components.network.ttnet.depend.treadpool.NetTaskType;
import com.lm.components.networks.AbstractNetworkDispatcher;
import com.lm.components.networks.NetworkManager;
import com.lm.components.utils.AppUtils;
import com.sollanor.fuport.common.appstate.FuCore;
import com.sollanor.fuport.common.effectstg.FilterInfo;
import com.sollanor.fuport.contants.UrlHostManagerV2;
import com.sollanor.fuport.filter.FilterController;
import com.sollanor.fuport.filter.data.data.FilterCache;
import com.sollanor.fuport.filter.data.data.FilterDataCenter;
import com.sollanor.fuport.filter.data.data.LocalFilterLoader;
import com.sollanor.fuport.filter.data.data.command.LocalFilterCommand;
import com.sollanor.fuport.filter.db.FilterStorage;
import com.sollanor.fuport.filter.filterpanel.FilterPanelDataManager;
import com.sollanor.fuport.filter.view.FilterPanel;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.appserver.AppServer;

// The filter panel, wired as the edit page wires it (controller init and register), asks for the
// filter list: it comes from the app-server stand-in, is stored, and fills the panel.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FilterListLoadTest {

    @Test
    public void filterPanelLoadsTheListFromServer() throws Exception {
        // a camera screen hosted earlier in this process built the list's network side on its own server's address
        java.lang.reflect.Field cache = FilterDataCenter.class.getDeclaredField("networkCache");
        cache.setAccessible(true);
        java.lang.reflect.Field strategy = cache.getType().getDeclaredField("listener");
        strategy.setAccessible(true);
        // The listener field of the data center's network cache is set to null before this test's
        // server starts.
        strategy.set(cache.get(FilterDataCenter.getInstance()), null);
        // The server serves the files under stubs/standin/appserver/data, and its baseUrl is set
        // as the new_content domain below.
        AppServer server = new AppServer(new File("stubs/standin/appserver/data"), 0).start();
        Application app = RuntimeEnvironment.getApplication();
        FuCore.init(app);
        AppUtils.init(app);
        UrlHostManagerV2.init(app);
        // The current content host is the filter resource URL with its "/faceu/v4/beautyfilter"
        // path removed; the finally block sets it back, so later tests do not reach this test's
        // server.
        String contentHost = UrlHostManagerV2.newFilterResourceUrl.replace("/faceu/v4/beautyfilter", "");
        try {
            UrlHostManagerV2.updateApiDomains(Collections.<String, Object>singletonMap("new_content", server.baseUrl()));
            NetworkManager.getInstance().init(new AbstractNetworkDispatcher() {
                @Override
                public void setAbvers(String value) {
                }
            });
            // Each network task runs on a new thread named by its tag, while the handler posts to
            // the main looper, which the polling loop below idles.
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
            NetworkDepend.setHeaderBase(new NetworkParams("en", "android", "5544", "35", "did1", "iid1", "35",
                    "us", "uuid1", "US", "5.5.4", "0", "", new VersionInfo(1373, "faceu_oversea", "5544", "5544",
                    "5.5.4", "5.5.4"), Collections.<String, String>emptyMap()));

            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            FilterPanel panel = new FilterPanel(activity);
            FilterController controller = new FilterController(panel);
            // init and then register, in the edit page's order, come before onReload asks for the
            // list.
            controller.init(null);
            controller.register();
            panel.onReload();

            // Up to 2000 polls of 10 ms, about twenty seconds; idling the main looper on each poll
            // lets the callbacks posted there run.
            for (int i = 0; i < 2000 && !controller.contentLoaded; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertTrue(controller.contentLoaded);
            assertEquals("Soft", FilterDataCenter.getInstance().filterPanel.filterList.get(0).getDisplayName());
            assertEquals("Soft", FilterStorage.InstanceHolder.instance.getFilterById(201L).getDisplayName());
        } finally {
            // the store is shared by the tests: the list leaves it as a filter taken offline does
            FilterInfo soft = FilterStorage.InstanceHolder.instance.getFilterById(201L);
            if (soft != null) {
                // Use status 2 marks the filter as offline, so clearUsedFilters takes it out of
                // the shared store.
                soft.setUseStatus(2);
                FilterStorage.InstanceHolder.instance.saveFilter(soft);
                FilterStorage.InstanceHolder.instance.clearUsedFilters();
            }
            // The domain is restored and the server stopped even when an assertion above fails.
            UrlHostManagerV2.updateApiDomains(Collections.<String, Object>singletonMap("new_content", contentHost));
            server.stop();
        }
    }

    // The head filter is also collected: un-collecting it takes out the collected copy, so the
    // head and the selection on it stay.
    @Test
    public void uncollectingTheHeadFilterKeepsItSelected() {
        FuCore.init(RuntimeEnvironment.getApplication());
        FilterPanelDataManager manager = new FilterPanelDataManager();
        // head and copy share resource id 1 and other has id 2; only copy is put in the collected
        // list.
        FilterInfo head = new FilterInfo(), copy = new FilterInfo(), other = new FilterInfo();
        for (FilterInfo info : Arrays.asList(head, copy, other)) {
            info.setResourceId(info == other ? 2L : 1L);
            info.setVisible(true);
        }
        manager.filterList.addAll(Arrays.asList(head, copy, other));
        manager.visibleList.addAll(manager.filterList);
        manager.collectedList.add(copy);
        // Removing id 1 from the collection must take copy out of the visible list, leaving head
        // first in the filter list and the selection index at 0.
        manager.removeCollectedFilter(1L);
        assertEquals(Arrays.asList(head, other), manager.visibleList);
        assertSame(head, manager.filterList.get(0));
        assertEquals(0, manager.legacySelectedIndex);
    }

    // Skin whitening is stored and loaded, teeth has no entry: the bundled teeth package is loaded.
    @Test
    public void teethFallbackFollowsTheTeethEntry() throws Exception {
        FuCore.init(RuntimeEnvironment.getApplication());
        FilterInfo white = new FilterInfo();
        white.setResourceId(611L);
        white.setCategory("white");
        white.setDownloadStatus(3);
        white.setUseStatus(2); // offline, so the clean-up below takes it out of the shared store
        FilterStorage.InstanceHolder.instance.saveFilter(white);
        FilterCache cache = new FilterCache();
        // The cache maps only "white" to 611, so no teeth entry exists and the bundled teeth
        // package is the one expected to load.
        cache.resourceIdByCategory.put("white", 611L);
        final CountDownLatch teethLoaded = new CountDownLatch(1);
        // Only the loader callback is given; it counts the latch down when a filter is loaded.
        LocalFilterCommand command = new LocalFilterCommand(null, null, null, null, new LocalFilterLoader.LoaderCallback() {
            @Override
            public void onLoaded(FilterInfo filterInfo) {
                teethLoaded.countDown();
            }
        }, null);
        // The cache is handed over with onResult before execute runs the command.
        command.onResult(cache);
        command.execute();
        boolean loaded = teethLoaded.await(5, TimeUnit.SECONDS);
        // The store is cleared before the assertion, so the white filter is taken out of the
        // shared store even when the load timed out.
        FilterStorage.InstanceHolder.instance.clearUsedFilters();
        assertTrue(loaded);
    }
}
