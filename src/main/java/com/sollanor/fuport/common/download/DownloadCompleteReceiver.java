/*
 * Handles the system's download-complete broadcast. It looks up the finished download by id
 * through DownloadManager and works out a local file path from the row. For downloads that pass
 * the type check, it hands the path to the callback registered under that id in the static map.
 * When no callback is registered, it falls back to a new FileOpener.
 */
package com.sollanor.fuport.common.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import com.lm.components.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Receives download-complete broadcasts and hands the downloaded file to a callback.
 */
public final class DownloadCompleteReceiver extends BroadcastReceiver {

    /**
     * Callbacks keyed by DownloadManager id. The map is static, so entries outlive any single
     * receiver instance; an entry is removed just before its callback fires, or when its download
     * fails the check.
     */
    private static Map<Long, DownloadCallback> pendingCallbacks = new HashMap <> ();

    public interface DownloadCallback {
        void onFileReady(Context context, String filePath);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {

            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            // 0 is the default when the extra is absent, so an id of 0 counts as no download and
            // the broadcast is ignored.
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
            if (downloadId != 0) {
                if (downloadManager == null)
                    return;
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(downloadId);
                Cursor c = downloadManager.query(query);
                // The id filter yields at most one row; an empty cursor calls nothing and leaves
                // any registered callback in the map.
                if (c.moveToFirst()) {
                    String filePath;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        String localUri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                        filePath = localUri == null ? null : Uri.parse(localUri).getPath();
                    } else {
                        filePath = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
                    }
                    String mimetype = c.getString(c.getColumnIndex(DownloadManager.COLUMN_MEDIA_TYPE));
                    // && binds tighter than ||, so a non-empty path ending in .apk is enough on
                    // its own to reach a callback.
                    if (!StringUtils.isEmpty(mimetype) && "".equals(mimetype) || (
                                    !StringUtils.isEmpty(filePath) && filePath.endsWith(".apk"))) {
                        DownloadCallback callback = pendingCallbacks.get(downloadId);
                        if (callback != null) {
                            // Removed before the call, so the entry is gone even if the callback
                            // throws.
                            pendingCallbacks.remove(downloadId);
                            callback.onFileReady(context, filePath);
                        } else {
                            //默认的打开action是VIEW
                            new FileOpener().onFileReady(context, filePath);
                        }
                    } else {
                        // A download that fails the check still drops its registered callback,
                        // which is then never invoked.
                        pendingCallbacks.remove(downloadId);
                    }
                }
                c.close();
            }

        }
    }

}
