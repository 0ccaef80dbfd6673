/*
 * Adapts DownloadManager's HttpDownloadListener to the app's two callback styles: a
 * DownloadListener with percent progress, or a DownloadCallback with time and size. Every download
 * goes through downloader(context), which builds the manager once from the application context and
 * config. The manager's onStart is its success signal, so both adapters report success from it.
 * downloadSync wraps the listener form with a latch and blocks the caller until success or
 * failure.
 */
package com.lm.components.download;

import android.content.Context;

import com.lm.components.downloader.DownloadException;
import com.lm.components.downloader.HttpDownloadListener;
import com.lm.components.downloader.DownloadManager;

import java.io.File;
import java.util.concurrent.CountDownLatch;

/**
 * The app's downloader: files by URL into a path, with percentage progress, on the shared
 * {@link DownloadManager} (made on first use from {@link #config}).
 */
public final class DownloadService {

    public static final class Holder {
        /**
         * The nested holder creates the instance on the first getInstance call, with class
         * initialization as the only lock.
         */
        public static final DownloadService INSTANCE = new DownloadService();
    }

    public static DownloadService getInstance() {
        return Holder.INSTANCE;
    }

    /** Read once, when {@link #downloader} is made. */
    public volatile DownloadConfig config;
    public volatile DownloadManager downloader;

    /**
     * Synchronized so concurrent first downloads build only one manager, which keeps the
     * application context rather than the caller's.
     */
    private synchronized DownloadManager downloader(Context context) {
        if (downloader == null) {
            Context app = context.getApplicationContext();
            DownloadConfig c = config;
            downloader = new DownloadManager(app.getCacheDir().getPath(),
                    c == null ? null : c.getExecutor(), app, c == null ? null : c.getOkHttpClient());
        }
        return downloader;
    }

    public void download(Context context, String url, String savePath, DownloadListener listener) {
        download(context, url, savePath, false, listener);
    }

    public void download(Context context, String url, String dir, String fileName, DownloadListener listener) {
        download(context, url, new File(dir, fileName).getPath(), false, listener);
    }

    /** With onlyWifi, a download off Wi-Fi is answered from the HTTP cache only. */
    public void download(Context context, String url, String savePath, boolean onlyWifi,
                         final DownloadListener listener) {
        downloader(context).startDownload(url, savePath, onlyWifi, new HttpDownloadListener() {
            @Override
            public void onProgress(DownloadTask task, long current, long total) {
                // contentLength is -1 when the server sends no length, so such downloads report no
                // progress. Example: 512 of 2048 bytes gives 51200 / 2048 = 25.
                if (total > 0) {
                    listener.onProgress(task, (int) (current * 100 / total));
                }
            }

            @Override
            public void onStart(DownloadTask task, long cost, long bytes) {
                // onStart is called only after the file has been written and copied to this
                // listener's path, so it marks success.
                listener.onSuccess(task);
            }

            @Override
            public void onError(DownloadTask task, DownloadException exception) {
                listener.onFailed(task, exception);
            }
        });
    }

    public void download(Context context, String url, String savePath, boolean onlyWifi,
                         final DownloadCallback callback) {
        downloader(context).startDownload(url, savePath, onlyWifi, new HttpDownloadListener() {
            @Override
            public void onProgress(DownloadTask task, long current, long total) {
            }

            @Override
            public void onStart(DownloadTask task, long cost, long bytes) {
                // cost is milliseconds from the start of the last request attempt; bytes is the
                // count read from the body.
                callback.onSuccess(cost, bytes);
            }

            @Override
            public void onError(DownloadTask task, DownloadException exception) {
                callback.onFailure(task, exception);
            }
        });
    }

    /** Like download, but returns only after the listener has heard the end of the download. */
    public void downloadSync(Context context, String url, String savePath, final DownloadListener listener) {
        // Counted down once, by whichever of onSuccess or onFailed comes, even if the caller's
        // listener throws.
        final CountDownLatch done = new CountDownLatch(1);
        download(context, url, savePath, false, new DownloadListener() {
            @Override
            public void onProgress(DownloadTask task, int progress) {
                listener.onProgress(task, progress);
            }

            @Override
            public void onSuccess(DownloadTask task) {
                try {
                    listener.onSuccess(task);
                } finally {
                    done.countDown();
                }
            }

            @Override
            public void onFailed(DownloadTask task, Exception e) {
                try {
                    listener.onFailed(task, e);
                } finally {
                    done.countDown();
                }
            }
        });
        try {
            // If the URL is rejected, onFailed runs synchronously inside download, so await
            // returns at once. An interrupt ends the wait early with the flag restored, while the
            // download goes on.
            done.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
