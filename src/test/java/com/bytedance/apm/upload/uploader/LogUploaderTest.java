/*
 * Feeds LogUploader's logger a scripted series of HTTP responses and checks its back-off. Failures
 * step retryDelayMs through 5, 15 and 30 minutes, a drop-data reply jumps straight to 30, a
 * success clears it, and a status-0 reply only sets networkFailed. It also checks the shared
 * UploadStatus failure flag.
 */
package com.bytedance.apm.upload.uploader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.bytedance.apm.status.UploadStatus;

import java.util.ArrayDeque;
import java.util.Deque;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LogUploaderTest {
    private static final long MIN = 60 * 1000;
    /**
     * Responses are consumed in the order they are queued, one per upload call.
     */
    private final Deque<UploadResponse> responses = new ArrayDeque<>();

    private boolean upload(LogUploader uploader, int status, String message) throws Exception {
        UploadResponse response = new UploadResponse();
        response.statusCode = status;
        // A null message leaves the body null, rather than an object with no message.
        response.body = message == null ? null : new JSONObject().put("message", message);
        responses.add(response);
        return uploader.logger.upload("https://apm.example/upload", new byte[] {1});
    }

    @Test
    public void failedUploadsBackOffAndSuccessResets() throws Exception {
        // The client ignores url and data and returns the next queued response, or null once the
        // queue is empty.
        UploaderRegistry.client = (url, data) -> responses.poll();
        LogUploader uploader = new LogUploader("apm");

        assertFalse(upload(uploader, 0, null)); // no response at all
        assertTrue(uploader.networkFailed);
        assertEquals(0, uploader.retryDelayMs);

        assertFalse(upload(uploader, 500, null));
        assertFalse(uploader.networkFailed);
        assertEquals(5 * MIN, uploader.retryDelayMs);
        assertTrue(UploadStatus.Holder.INSTANCE.lastUploadFailed);
        // A 200 status whose message is not success still counts as a failure and raises the
        // delay.
        assertFalse(upload(uploader, 200, "busy"));
        assertEquals(15 * MIN, uploader.retryDelayMs);
        assertFalse(upload(uploader, 503, null));
        assertEquals(30 * MIN, uploader.retryDelayMs);

        assertTrue(upload(uploader, 200, "success"));
        assertEquals(0, uploader.retryDelayMs);
        assertFalse(UploadStatus.Holder.INSTANCE.lastUploadFailed);

        assertFalse(upload(uploader, 200, "drop data")); // the longest delay at once
        assertEquals(30 * MIN, uploader.retryDelayMs);
        assertTrue(upload(uploader, 200, "success"));
        // After the success reset, a 404 fails without changing the delay of 0.
        assertFalse(upload(uploader, 404, null)); // other statuses leave the delay alone
        assertEquals(0, uploader.retryDelayMs);
    }
}
