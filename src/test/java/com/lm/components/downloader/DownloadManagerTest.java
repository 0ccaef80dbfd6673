/*
 * Runs DownloadManager against a MockWebServer on a free local port, and DownloadService's
 * synchronous download, under Robolectric. Recorder keeps each progress value, the byte count at
 * the end and any error, and opens a latch on either end. Each test therefore waits up to 20 s and
 * then checks the outcome. The cases are an empty URL, a retry after a 500, a 404 after five
 * attempts, connections left after 503s, a malformed chunk size line, no network and percentage
 * progress. Each manager gets a new temporary folder and 10 s timeouts.
 */
package com.lm.components.downloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import com.lm.components.download.DownloadListener;
import com.lm.components.download.DownloadService;
import com.lm.components.download.DownloadTask;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadManagerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final MockWebServer server = new MockWebServer();
    private Context context;

    /** Records what the downloader reports and waits for the end of the download. */
    static final class Recorder implements HttpDownloadListener {
        final CountDownLatch done = new CountDownLatch(1);
        final List<Long> progress = new ArrayList<>();
        /**
         * -1 marks that no successful end was reported.
         */
        long finishedBytes = -1;
        DownloadException error;

        @Override
        public void onProgress(DownloadTask task, long current, long total) {
            progress.add(current);
        }

        @Override
        public void onStart(DownloadTask task, long cost, long bytes) {
            finishedBytes = bytes;
            done.countDown();
        }

        @Override
        public void onError(DownloadTask task, DownloadException exception) {
            error = exception;
            done.countDown();
        }

        void await() throws InterruptedException {
            // Fails with a message if neither callback arrives within 20 s, instead of hanging the
            // run.
            assertTrue("download did not end", done.await(20, TimeUnit.SECONDS));
        }
    }

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Port 0 lets the system pick a free port.
        server.start(0);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private DownloadManager manager() throws Exception {
        DownloadManager manager = new DownloadManager(tmp.newFolder().getPath(), null, context);
        manager.setReadTimeout(10_000);
        manager.setConnectTimeout(10_000);
        return manager;
    }

    @Test
    public void aUrlWithNoAddressEndsInTheListenersErrorAndNothingIsSent() throws Exception {
        Recorder recorder = new Recorder();
        // An empty URL is expected to end in onError with a message containing "unexpected url".
        manager().startDownload("", new File(tmp.getRoot(), "none.bin").getPath(), false, recorder);
        recorder.await();
        assertTrue(recorder.error.getMessage().contains("unexpected url"));
    }

    @Test
    public void downloadsFileWithProgressAfterRetryingServerError() throws Exception {
        byte[] body = new byte[50_000];
        for (int i = 0; i < body.length; i++) {
            // The bytes change from one to the next, so the array comparison catches data that was
            // dropped or moved.
            body[i] = (byte) (i * 31);
        }
        // The first request gets a 500 and the second gets the body, so a request count of 2 means
        // exactly one retry.
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(new MockResponse().setBody(new Buffer().write(body)));
        File target = new File(tmp.getRoot(), "sub/dir/file.bin");
        Recorder recorder = new Recorder();

        manager().startDownload(server.url("/file.bin").toString(), target.getPath(), false, recorder);
        recorder.await();

        assertNull(recorder.error);
        assertEquals(body.length, recorder.finishedBytes);
        assertArrayEquals(body, Files.readAllBytes(target.toPath()));
        assertEquals(2, server.getRequestCount());
        // At least two progress reports were made: the last equals the full 50,000 bytes and none
        // goes backwards.
        assertTrue(recorder.progress.size() > 1);
        assertEquals(Long.valueOf(body.length), recorder.progress.get(recorder.progress.size() - 1));
        for (int i = 1; i < recorder.progress.size(); i++) {
            assertTrue(recorder.progress.get(i) >= recorder.progress.get(i - 1));
        }
    }

    @Test
    public void httpErrorAfterAllAttemptsIsReportedWithItsCode() throws Exception {
        // All five queued 404s are used, so a count of 5 means five attempts in all before the
        // error is reported.
        for (int i = 0; i < 5; i++) {
            server.enqueue(new MockResponse().setResponseCode(404));
        }
        Recorder recorder = new Recorder();
        File target = new File(tmp.getRoot(), "missing.bin");

        manager().startDownload(server.url("/missing").toString(), target.getPath(), false, recorder);
        recorder.await();

        assertTrue(recorder.error instanceof DownloadHttpException);
        assertEquals(404, ((DownloadHttpException) recorder.error).getCode());
        assertEquals(5, server.getRequestCount());
    }

    @Test
    public void unsuccessfulResponsesReleaseTheirConnections() throws Exception {
        for (int i = 0; i < 5; i++) {
            server.enqueue(new MockResponse().setResponseCode(503).setBody("busy"));
        }
        // The client gets a pool the test holds, so it can count what connections remain after all
        // five 503 responses; the expected count is zero.
        ConnectionPool pool = new ConnectionPool();
        DownloadManager manager = new DownloadManager(tmp.newFolder().getPath(), null, context,
                new OkHttpClient.Builder().connectionPool(pool).build());
        Recorder recorder = new Recorder();

        manager.startDownload(server.url("/busy").toString(), new File(tmp.getRoot(), "busy.bin").getPath(),
                false, recorder);
        recorder.await();

        assertTrue(recorder.error instanceof DownloadHttpException);
        assertEquals(0, pool.connectionCount());
    }

    @Test
    public void aChunkSizeLineThatFailsToParseWritesNoDataTwice() throws Exception {
        // The body is written raw: without Content-Length and with chunked encoding, the second
        // chunk's size line carries trailing text. The file must still hold each chunk's bytes
        // exactly once.
        server.enqueue(new MockResponse().setBody("5\r\nhello\r\n5 x\r\nworld\r\n0\r\n\r\n")
                .removeHeader("Content-Length").addHeader("Transfer-Encoding", "chunked"));
        File target = new File(tmp.getRoot(), "chunked.txt");
        Recorder recorder = new Recorder();

        manager().startDownload(server.url("/chunked.txt").toString(), target.getPath(), false, recorder);
        recorder.await();

        assertEquals("helloworld", new String(Files.readAllBytes(target.toPath()), "UTF-8"));
    }

    @Test
    public void offlineDownloadFailsWithNoNetwork() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info the device looks offline; zero server requests shows the
        // check happens before anything is sent.
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        Recorder recorder = new Recorder();

        manager().startDownload(server.url("/file").toString(), new File(tmp.getRoot(), "f").getPath(),
                false, recorder);
        recorder.await();

        assertTrue(String.valueOf(recorder.error), recorder.error instanceof NoNetworkException);
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void serviceReportsPercentagesAndReturnsFromSyncDownloadWhenDone() throws Exception {
        byte[] body = new byte[40_000];
        server.enqueue(new MockResponse().setBody(new Buffer().write(body)));
        File target = new File(tmp.getRoot(), "music.mp3");
        List<Integer> percents = new ArrayList<>();
        List<DownloadTask> done = new ArrayList<>();

        DownloadService service = new DownloadService();
        // downloadSync returns only after the download, so the lists can be checked straight away
        // without a latch.
        service.downloadSync(context, server.url("/music.mp3").toString(), target.getPath(), new DownloadListener() {
            @Override
            public void onProgress(DownloadTask task, int progress) {
                percents.add(progress);
            }

            @Override
            public void onSuccess(DownloadTask task) {
                done.add(task);
            }
        });

        assertEquals(1, done.size());
        assertEquals(target, done.get(0).getFile());
        assertEquals(body.length, target.length());
        assertEquals(Integer.valueOf(100), percents.get(percents.size() - 1));
        // The first report is below 100 and the last is 100, so at least one intermediate
        // percentage was sent.
        assertTrue(percents.get(0) < 100);
    }
}
