/*
 * Opens a downloaded file's path in whatever app handles a view intent, as the download-complete
 * callback; any failure is logged, not thrown.
 */
package com.sollanor.fuport.common.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.sollanor.fuport.common.appstate.FuCore;
import com.lemon.faceu.sdk.utils.Logger;

import java.io.File;

public final class FileOpener implements DownloadCompleteReceiver.DownloadCallback {
    @Override
    public void onFileReady(Context context, String path) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            //Android 7.0 need FileProvider,make sure you had configured FileProvider in your AndroidManifest.xml
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // The URI is built with FuCore.mContext rather than the passed context;
                // getUriForFile throws if the authority or path has no matching provider
                // configuration.
                intent.setDataAndType(FileProvider.getUriForFile(FuCore.mContext,
                        "com.elrivik.sweetface.provider", new File(path)), "");
            } else {
                intent.setDataAndType(Uri.fromFile(new File(path)), "");
            }
            // Read permission lets the receiving app open the URI; NEW_TASK lets a non-activity
            // context start it.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.e("CompleteCallBack",e.getMessage());
        }
    }
}
