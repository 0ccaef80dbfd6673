/*
 * Tests FrescoTTNetFetcher against a local MockWebServer that is started before and shut down
 * after each test. fetch builds an ImageRequest for a path on that server and wraps it in a
 * producer context and a no-op consumer. It then creates the fetch state, starts the fetch and
 * blocks until one of the callback's three methods completes a future. The test queues a body and
 * then a 404, which the server hands out in that order, so the first fetch should return the bytes
 * and the second an IOException.
 */
package com.ss.android.image.fresco;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;

import com.facebook.imagepipeline.common.Priority;
import com.facebook.imagepipeline.image.EncodedImage;
import com.facebook.imagepipeline.producers.BaseConsumer;
import com.facebook.imagepipeline.producers.BaseProducerContext;
import com.facebook.imagepipeline.producers.NetworkFetcher;
import com.facebook.imagepipeline.request.ImageRequest;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// The app's own Application class joins with the start; until then the platform one hosts the test.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FrescoTTNetFetcherTest {
    /**
     * JUnit builds a new test instance per test, so each test gets its own server.
     */
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** Fetches the URL; completes with the bytes on onResponse, or with the error on onFailure. */
    private Object fetch(String path) throws Exception {
        FrescoTTNetFetcher fetcher = new FrescoTTNetFetcher();
        // server.url gives the address of this server's host and port with the given path.
        ImageRequest request = ImageRequest.fromUri(Uri.parse(server.url(path).toString()));
        BaseProducerContext context = new BaseProducerContext(request, "1", null, null,
                ImageRequest.RequestLevel.FULL_FETCH, false, false, Priority.HIGH);
        // Results travel through the Callback handed to fetch, not through this consumer, so its
        // methods do nothing; it exists only to build the fetch state.
        BaseConsumer<EncodedImage> consumer = new BaseConsumer<EncodedImage>() {
            @Override
            protected void onNewResultImpl(EncodedImage newResult, int status) {
            }

            @Override
            protected void onFailureImpl(Throwable t) {
            }

            @Override
            protected void onCancellationImpl() {
            }
        };
        // Completed by whichever callback fires first. The Object type lets it carry the bytes,
        // the Throwable or the string "cancelled", which the caller tells apart by type.
        final CompletableFuture<Object> result = new CompletableFuture<>();
        fetcher.fetch(fetcher.createFetchState(consumer, context), new NetworkFetcher.Callback() {
            @Override
            public void onResponse(InputStream response, int responseLength) throws java.io.IOException {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                // Reads until read stops returning a positive count; responseLength is not used,
                // so the byte count comes from the stream alone.
                for (int n; (n = response.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                result.complete(out.toByteArray());
            }

            @Override
            public void onFailure(Throwable throwable) {
                result.complete(throwable);
            }

            @Override
            public void onCancellation() {
                result.complete("cancelled");
            }
        });
        // Throws TimeoutException after 10 seconds if no callback fires, failing the test instead
        // of hanging it.
        return result.get(10, TimeUnit.SECONDS);
    }

    @Test
    public void imageBytesReachOnResponseAndA404ReachesOnFailure() throws Exception {
        // An 11-byte body compared byte for byte, so the fetcher must pass the body through
        // unchanged.
        byte[] image = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 1, 2, 3};
        server.enqueue(new MockResponse().setBody(new Buffer().write(image)));
        // Queued second, so it answers the second fetch.
        server.enqueue(new MockResponse().setResponseCode(404));

        assertArrayEquals(image, (byte[]) fetch("/a.png"));
        Object failure = fetch("/missing.png");
        // The 404 must arrive as an IOException whose message contains the code; if the result
        // were bytes, the instanceof check fails first and the cast is never reached.
        assertTrue(String.valueOf(failure), failure instanceof java.io.IOException
                && ((Exception) failure).getMessage().contains("404"));
    }
}
