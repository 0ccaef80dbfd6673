/*
 * Each case starts FuCore, hosts ChooseAudioFragment in a bare FragmentActivity through commitNow,
 * and then works it through package-visible fields and listeners while draining the main looper.
 * With onlineLoading set before the fragment is added, opening the online tab sends no category
 * request, so the first two cases run without a network. The third wires the network stack to a
 * local AppServer and polls until the first page's songs arrive.
 */
package com.sollanor.fuport.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.lemon.faceu.sdk.audio.AudioContext;
import com.lm.components.network.ttnet.NetworkParams;
import com.lm.components.network.ttnet.VersionInfo;
import com.lm.components.network.ttnet.depend.NetworkDepend;
import com.lm.components.networks.AbstractNetworkDispatcher;
import com.lm.components.networks.NetworkManager;
import com.lm.components.network.ttnet.depend.treadpool.NetTaskExecutor;
import com.lm.components.network.ttnet.depend.treadpool.NetTaskType;
import com.lm.components.utils.AppUtils;
import com.sollanor.fuport.audiodb.AudioStorage;
import com.sollanor.fuport.audiodb.SongInfo;
import com.sollanor.fuport.common.appstate.FuCore;
import com.sollanor.fuport.contants.UrlHostManagerV2;

import java.io.File;
import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import standin.appserver.AppServer;

// The music chooser opens on the online tab: the categories and then the first category's songs
// come from the app-server stand-in and fill the category's page. A song downloaded later joins the
// local list. An online song played while a chosen local one is still preparing becomes the choice.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChooseAudioFragmentTest {

    @Test
    public void aSongDownloadedAfterTheViewIsRecreatedJoinsTheLocalList() {
        FuCore.init(RuntimeEnvironment.getApplication());
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ChooseAudioFragment fragment = new ChooseAudioFragment();
        // Marks the category request as in flight, so opening the online tab sends none.
        fragment.onlineLoading = true;
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // Detaching and attaching again destroys and recreates the fragment's view while the
        // fragment object lives on, so the local adapter checked below is the one made for the new
        // view.
        activity.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();

        SongInfo song = new SongInfo();
        song.setId(7301);
        song.setName("Evening");
        song.setPath("/music/evening.mp3");
        // The song is saved through the download manager, and the idle lets any update it posts
        // reach the fragment's adapter.
        AudioStorage.DownloadManager.INSTANCE.saveAudio(song);
        shadowOf(Looper.getMainLooper()).idle();

        // The newly saved song, id 7301, is at the head of the downloaded list.
        assertEquals(7301, fragment.localAdapter.downloadedList.get(0).id);
    }

    @Test
    public void anOnlineSongPlayedWhileALocalOnePreparesIsTheOneConfirmed() {
        FuCore.init(RuntimeEnvironment.getApplication());
        AudioContext.init(RuntimeEnvironment.getApplication()); // as the app's start does
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ChooseAudioFragment fragment = new ChooseAudioFragment();
        fragment.onlineLoading = true;
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // Robolectric's player must be told about a data source before it can prepare it: here a
        // duration of 2000 ms and a preparation delay of 100 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/music/local.mp3"), new ShadowMediaPlayer.MediaInfo(2000, 100));
        // as a device's player, a call in a wrong state (a released player's stop, say) throws
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        String[] confirmed = new String[1];
        // Records the url of whatever choice the fragment confirms.
        fragment.audioSelectListener = (id, url, name) -> confirmed[0] = url;

        // a local song is chosen; before it is prepared, the online tab opens and one of its songs plays
        fragment.localItemListener.onItemClick(1, "/music/local.mp3", "Local", "");
        fragment.onlineTab.performClick();
        // The online page reports a song starting and then playing from /music/online.mp3, both
        // before the local preparation completes.
        fragment.pageStateListener.onPlay(0, 2, "Online", "");
        fragment.pageStateListener.onPlaying(0, 2, "/music/online.mp3");
        // 200 ms covers the 100 ms delay, so the local song's prepared callback runs only after
        // the online song is already playing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // the local song is prepared
        // The title bar's right text confirms the current choice to audioSelectListener, which
        // must be the online url rather than the later-prepared local one.
        fragment.titleRightText.performClick();

        assertEquals("/music/online.mp3", confirmed[0]);
    }

    @Test
    public void onlineTabLoadsCategoriesAndSongsFromServer() throws Exception {
        // The server is stopped in the finally block, so a failing case does not leave it running.
        AppServer server = new AppServer(new File("stubs/standin/appserver/data"), 0).start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            FuCore.init(app);
            AppUtils.init(app);
            UrlHostManagerV2.init(app);
            // Points the "configure" API domain at the local server, so the fragment's category
            // and song requests go there.
            UrlHostManagerV2.updateApiDomains(Collections.<String, Object>singletonMap("configure", server.baseUrl()));
            // The dispatcher only needs setAbvers, left empty.
            NetworkManager.getInstance().init(new AbstractNetworkDispatcher() {
                @Override
                public void setAbvers(String value) {
                }
            });
            // Network tasks run on new threads, and results come back through a main-looper
            // Handler, which the polling loop below drains.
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

            FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            ChooseAudioFragment fragment = new ChooseAudioFragment();
            // onlineLoading is left false here, so adding the fragment sends the real category
            // request.
            activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

            // Polls up to 1000 times, about 10 seconds, until the page adapters exist and the
            // first page holds songs.
            for (int i = 0; i < 1000 && (fragment.pageAdapters == null || fragment.pageAdapters[0].songs == null
                    || fragment.pageAdapters[0].songs.isEmpty()); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertEquals("Pop", fragment.onlineCategories.get(0).mName);
            assertNotNull(fragment.pageAdapters);
            assertEquals("Morning", fragment.pageAdapters[0].songs.get(0).name);
            // Each song carries the name of the category it was loaded for.
            assertEquals("Pop", fragment.pageAdapters[0].songs.get(0).typeName);
        } finally {
            server.stop();
        }
    }
}
