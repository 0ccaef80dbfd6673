/*
 * Runs HttpSplashAdClient against a local AppServer that serves files from a temporary folder. The
 * test checks the ad answer's JSON, the tracking call's result and a file download. Paths with no
 * file behind them give null or false, and a failed download leaves no destination file behind.
 */
package com.sollanor.fuport.business.advertisement.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sollanor.fuport.ktmain.ModuleInitializer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.appserver.AppServer;

// The splash ad's network side: the ad answer, tracking and the ad's files, from a server of its own.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpSplashAdClientTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void adAnswerTrackAndFileComeFromTheServerAndFailuresGiveNothing() throws Exception {
        // as the app starts: the common module gives the requests their user agent
        ModuleInitializer.init(RuntimeEnvironment.getApplication(), "faceu_oversea");
        // The test relies on the request path /ad/splash being answered from the folder's
        // ad/splash.json.
        File data = tmp.newFolder("data");
        File answer = new File(data, "ad/splash.json");
        answer.getParentFile().mkdirs();
        Files.write(answer.toPath(), "{\"data\":{\"ad_id\":7}}".getBytes(StandardCharsets.UTF_8));
        // Port 0 lets the system choose a free port; baseUrl carries the one chosen.
        AppServer server = new AppServer(data, 0).start();
        try {
            HttpSplashAdClient client = new HttpSplashAdClient();
            JSONObject ad = client.loadAd(server.baseUrl() + "/ad/splash");
            assertEquals(7, ad.getJSONObject("data").getInt("ad_id"));
            // /ad/none has no file in the folder, so the client returns null rather than throwing.
            assertNull(client.loadAd(server.baseUrl() + "/ad/none"));
            assertTrue(client.sendTrack(server.baseUrl() + "/ad/splash"));
            assertFalse(client.sendTrack(server.baseUrl() + "/ad/none"));

            File dest = new File(tmp.getRoot(), "splash.json");
            // A failed download must not create the destination at all, not even an empty file.
            assertFalse(client.downloadFile(server.baseUrl() + "/ad/none", dest.getPath()));
            assertFalse(dest.exists());
            assertTrue(client.downloadFile(server.baseUrl() + "/ad/splash", dest.getPath()));
            assertEquals("{\"data\":{\"ad_id\":7}}", new String(Files.readAllBytes(dest.toPath()), StandardCharsets.UTF_8));
            // A successful download leaves no dest.tmp file next to the destination.
            assertFalse(new File(dest.getPath() + ".tmp").exists());
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop();
        }
    }
}
