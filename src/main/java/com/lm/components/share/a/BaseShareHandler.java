/*
 * Shares media and text to one target app through send intents. Image, GIF and video calls all go
 * through shareMedia, which turns the file path into a content or file Uri, builds the send
 * intent, adds title and description extras and opens it through the overridable createChooser.
 * Subclasses must supply the package name and may pin an exact component. Text shares build their
 * own intent with a fixed chooser.
 */
package com.lm.components.share.a;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.lm.components.share.pojo.ShareInfo;
import com.lm.components.share.pojo.ShareManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseShareHandler implements ShareHandler {
    /**
     * Read once when the class is initialized, so the share config must already be set when a
     * handler subclass is first used, and later config changes are not seen.
     */
    private static final String AUTHORITY = ShareManager.SingletonHolder.INSTANCE.config.fileProviderAuthority;

    protected abstract String getPackageName();

    @Override
    public final void shareImage(ShareInfo shareInfo) {
        shareMedia(shareInfo, "image/*");
    }

    @Override
    public final void shareVideo(ShareInfo shareInfo) {
        shareMedia(shareInfo, "video/*");
    }

    @Override
    public final void shareText(ShareInfo shareInfo) {
        Context activity = shareInfo.getActivity();
        if (activity == null) {
            return;
        }
        // A null or empty description sends nothing; this path calls Intent.createChooser directly
        // instead of the createChooser hook.
        if (!TextUtils.isEmpty(shareInfo.description)) {
            Intent intent = new Intent("android.intent.action.SEND");
            intent.setType("text/plain");
            intent.setPackage(getPackageName());
            intent.putExtra("android.intent.extra.TEXT", shareInfo.description);
            ComponentName component = getComponentName();
            if (component != null) {
                intent.setComponent(component);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(Intent.createChooser(intent, "Share to"));
        }
    }

    @Override
    public final void shareGif(ShareInfo shareInfo) {
        shareMedia(shareInfo, "image/*");
    }

    /**
     * Null by default, so intents are limited only by package; a subclass returning a component
     * targets that one activity.
     */
    protected ComponentName getComponentName() {
        return null;
    }

    /**
     * Wraps only the media send intent; shareText does not go through this hook.
     */
    protected Intent createChooser(Intent intent) {
        return Intent.createChooser(intent, "Share to");
    }

    private static void addTextExtras(Intent intent, ShareInfo shareInfo) {
        if (!TextUtils.isEmpty(shareInfo.description)) {
            intent.putExtra("android.intent.extra.TEXT", shareInfo.description);
            intent.putExtra("Kdescription", shareInfo.description);
        }
        if (!TextUtils.isEmpty(shareInfo.title)) {
            intent.putExtra("android.intent.extra.SUBJECT", shareInfo.title);
        }
    }

    private void shareMedia(ShareInfo shareInfo, String str) {
        Context activity = shareInfo.getActivity();
        if (activity == null) {
            return;
        }
        // Paths to missing files are dropped, so a path that does not exist yields an empty list
        // and nothing is started.
        ArrayList<Uri> uris = toUriList(activity, shareInfo.filePath);
        if (uris != null && !uris.isEmpty()) {
            Intent intent = new Intent();
            intent.setType(str);
            if (uris.size() > 1) {
                intent.setAction("android.intent.action.SEND_MULTIPLE");
                intent.putParcelableArrayListExtra("android.intent.extra.STREAM", uris);
            } else {
                intent.setAction("android.intent.action.SEND");
                intent.putExtra("android.intent.extra.STREAM", uris.get(0));
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // An explicit component takes precedence, and only one of component and package is
            // set.
            ComponentName component = getComponentName();
            if (component != null) {
                intent.setComponent(component);
            } else {
                intent.setPackage(getPackageName());
            }
            // Title and description go on the send intent, which the target app reads.
            addTextExtras(intent, shareInfo);
            Intent chooser = createChooser(intent);
            activity.startActivity(chooser);
        }
    }

    /**
     * On API 24 and up each file becomes a content Uri under the configured FileProvider
     * authority, since handing file Uris to other apps there can throw; older versions use plain
     * file Uris.
     */
    private static ArrayList<Uri> toUris(Context context, List<String> list) {
        ArrayList<Uri> arrayList = new ArrayList<>(list.size());
        for (String str : list) {
            File file = new File(str);
            if (file.exists()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    arrayList.add(FileProvider.getUriForFile(context, AUTHORITY, file));
                } else {
                    arrayList.add(Uri.fromFile(file));
                }
            }
        }
        return arrayList;
    }

    /**
     * Wraps one path in a list so toUris can be reused; the result holds zero or one Uri.
     */
    private static ArrayList<Uri> toUriList(Context context, String str) {
        List<String> arrayList = new ArrayList<>();
        arrayList.add(str);
        return toUris(context, arrayList);
    }
}
