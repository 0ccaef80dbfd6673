// Stand-in for the TikTok/Douyin open SDK's share API (not served). The SDK's hand-over protocol
// to the app can't be had: jt() says whether a TikTok/Douyin app is installed, and a(request)
// hands the files to that app through an ACTION_SEND intent (false when none is installed).
package com.bytedance.sdk.open.tiktok.a;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.bytedance.sdk.open.aweme.a.e;
import com.bytedance.sdk.open.aweme.a.h;
import com.bytedance.sdk.open.aweme.c.a.a_2;
import com.bytedance.sdk.open.tiktok.b_2;

import java.io.File;
import java.util.ArrayList;

public class a {
    private static final String[] PACKAGES = {"com.ss.android.ugc.trill", "com.zhiliaoapp.musically"};
    private final Activity activity;

    public a(Activity activity, b_2 config) {
        this.activity = activity;
    }

    private String installedPackage() {
        for (String pkg : PACKAGES) {
            try {
                activity.getPackageManager().getPackageInfo(pkg, 0);
                return pkg;
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        return null;
    }

    public boolean jt() {
        return installedPackage() != null;
    }

    public boolean a(a_2 request) {
        String pkg = installedPackage();
        if (pkg == null || request == null || request.TS == null) {
            return false;
        }
        Object content = request.TS.TN;
        boolean video = content instanceof h;
        ArrayList<String> paths = video ? ((h) content).TO : content instanceof e ? ((e) content).TM : null;
        if (paths == null || paths.isEmpty()) {
            return false;
        }
        ArrayList<Uri> uris = new ArrayList<>();
        for (String path : paths) {
            uris.add(Uri.fromFile(new File(path)));
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE).setPackage(pkg)
                .setType(video ? "video/*" : "image/*")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
                .putExtra("state", request.mState);
        if (request.TQ != null) {
            intent.putStringArrayListExtra("hashtags", request.TQ);
        }
        if (request.extras != null) {
            intent.putExtras(request.extras);
        }
        activity.startActivity(intent);
        return true;
    }
}
