/*
 * Builds a chooser intent that shares one local file. createShareIntent turns the path into a Uri,
 * a FileProvider content Uri on API 24 and up or a file Uri before, and passes it to
 * buildShareIntent, which can limit the send to the first installed app whose package name
 * contains a filter string. Every failure, from an empty path to an exception or no matching app,
 * comes back as null.
 */
package com.lm.components.share.h;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.lm.components.share.pojo.ShareManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class ShareIntentBuilder {
    private static Intent buildShareIntent(Context context, String title, String mimeType, String packageFilter, Uri uri) {
        if (uri == null) {
            return null;
        }
        ArrayList arrayList = new ArrayList<>();
        arrayList.add(uri);
        if (arrayList.isEmpty()) {
            return null;
        }
        Intent intent = new Intent();
        // With a filter, the first matching activity's package becomes the target; no match
        // returns null rather than an unrestricted intent.
        if (!TextUtils.isEmpty(packageFilter)) {
            List<ResolveInfo> matches = queryMatchingActivities(context, mimeType, packageFilter);
            if (matches.isEmpty()) {
                return null;
            }
            intent.setPackage(matches.get(0).activityInfo.packageName);
        }
        if (arrayList.size() > 1) {
            intent.setAction("android.intent.action.SEND_MULTIPLE");
            intent.putParcelableArrayListExtra("android.intent.extra.STREAM", arrayList);
        } else {
            intent.setAction("android.intent.action.SEND");
            intent.putExtra("android.intent.extra.STREAM", (Parcelable) arrayList.get(0));
        }
        intent.setType(mimeType);
        // Lets the chosen app read the content Uri, which it could not open otherwise.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // title becomes the chooser title.
        return Intent.createChooser(intent, title);
    }

    /**
     * filePath must be non-empty. Any exception is turned into null, such as a file
     * outside the FileProvider's configured paths.
     */
    public static Intent createShareIntent(Context context, String title, String mimeType, String packageFilter, String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        try {
            // File Uris handed to other apps on API 24 and up can throw, so a content Uri is built
            // there instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                return buildShareIntent(context, title, mimeType, packageFilter, FileProvider.getUriForFile(context, ShareManager.SingletonHolder.INSTANCE.config.fileProviderAuthority, new File(filePath)));
            }
            return buildShareIntent(context, title, mimeType, packageFilter, Uri.fromFile(new File(filePath)));
        } catch (Exception unused) {
            return null;
        }
    }

    // Activities handling the type whose package name contains the given text.
    private static List<ResolveInfo> queryMatchingActivities(Context context, String mimeType, String packageFilter) {
        Intent intent = new Intent();
        intent.setType(mimeType);
        // Matches on the MIME type alone, with no action set on the query intent.
        List<ResolveInfo> queryIntentActivities = context.getPackageManager().queryIntentActivities(intent, 0);
        List<ResolveInfo> arrayList = new ArrayList<>();
        // An empty filter returns an empty list.
        if (queryIntentActivities != null && !TextUtils.isEmpty(packageFilter)) {
            for (ResolveInfo resolveInfo : queryIntentActivities) {
                // Case-insensitive substring test: filter "Mail" matches package
                // "com.example.mailbox".
                if (resolveInfo.activityInfo.packageName.toLowerCase().contains(packageFilter.toLowerCase())) {
                    arrayList.add(resolveInfo);
                }
            }
        }
        return arrayList;
    }
}
