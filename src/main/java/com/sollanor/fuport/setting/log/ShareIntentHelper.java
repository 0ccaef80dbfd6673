/*
 * Builds chooser intents that send file URIs to one app, and finds that app's activities. The
 * single-URI overload wraps the URI in a list. A non-empty package must resolve through
 * queryShareTargets, or the result is null. One URI becomes ACTION_SEND; several become
 * ACTION_SEND_MULTIPLE. queryShareTargets filters the activities that accept the MIME type by
 * package-name substring.
 */
package com.sollanor.fuport.setting.log;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.sollanor.fuport.common.appstate.FuCore;

import java.util.ArrayList;
import java.util.List;

public final class ShareIntentHelper {


    /**
     * A null URI gives a null intent instead of an intent with an empty stream.
     */
    public static Intent createShareIntent(String title, String mimeType, String pkg, Uri uri) {
        if (uri == null) {
            return null;
        }

        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(uri);

        return createShareIntent(title, mimeType, pkg, uris);
    }

    private static Intent createShareIntent(String title, String mimeType, String pkg, ArrayList<Uri> uris) {
        if (uris.isEmpty()) {
            return null;
        }

        Intent intent = new Intent();
        if (!TextUtils.isEmpty(pkg)) {
            List<ResolveInfo> shareTargets = queryShareTargets(mimeType, pkg);

            if (shareTargets.isEmpty()) {
                return null;
            } else {
                // Pins the intent to the first matching activity's package, so the chooser only
                // lists that app's targets.
                intent.setPackage(shareTargets.get(0).activityInfo.packageName);
            }
        }

        if (uris.size() > 1) {
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        } else {
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        }

        intent.setType(mimeType);
        // Lets the receiving app read a content URI it has no permission for by itself.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        return Intent.createChooser(intent, title);
    }

    /**
     * The query intent has only a MIME type and no action, so it matches any activity that
     * declares that type.
     */
    private static List<ResolveInfo> queryActivities(String mimeType) {
        Intent intent = new Intent();
        intent.setType(mimeType);
        return FuCore.getContext().getPackageManager().queryIntentActivities(intent, 0);
    }

    /**
     * An empty pkg or a null query result gives an empty list. Matching is case-insensitive
     * containment, so "com.a.b" also matches "com.a.b.lite".
     */
    public static List<ResolveInfo> queryShareTargets(String mimeType, String pkg) {
        List<ResolveInfo> infos = queryActivities(mimeType);
        List<ResolveInfo> ret = new ArrayList<>();

        if (infos == null || TextUtils.isEmpty(pkg)) {
            return ret;
        }

        for (ResolveInfo info : infos) {
            if (info.activityInfo.packageName.toLowerCase().contains(pkg.toLowerCase())) {
                ret.add(info);
            }
        }

        return ret;
    }
}
