package com.lm.components.share.a;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.lm.components.share.R;
import com.lm.components.share.pojo.ShareInfo;

/**
 * For targets that take no shared content: every share type copies the description (the token
 * text) to the clipboard and then opens the target app's launch activity.
 */
public abstract class BaseClipboardShareHandler implements ShareHandler {
    public abstract String getPackageName();

    @Override
    public final void shareImage(ShareInfo shareInfo) {
        copyAndLaunch(shareInfo);
    }

    @Override
    public final void shareVideo(ShareInfo shareInfo) {
        copyAndLaunch(shareInfo);
    }

    @Override
    public final void shareText(ShareInfo shareInfo) {
        copyAndLaunch(shareInfo);
    }

    @Override
    public final void shareGif(ShareInfo shareInfo) {
        copyAndLaunch(shareInfo);
    }

    // Copies the share text to the clipboard, then opens the target app.
    private void copyAndLaunch(ShareInfo shareInfo) {
        Context activity = shareInfo.getActivity();
        if (activity == null) {
            return;
        }
        // A null or empty description skips the copy and the toast, but the target app is still
        // launched.
        if (!(shareInfo.description == null || TextUtils.isEmpty(shareInfo.description))) {
            ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService("clipboard");
            if (clipboardManager != null) {
                clipboardManager.setText(shareInfo.description);
                Toast.makeText(activity, R.string.str_already_copied, Toast.LENGTH_SHORT).show();
            }
        }
        launchTargetApp(activity);
    }

    private void launchTargetApp(Context context) {
        Intent launchIntentForPackage = context.getPackageManager().getLaunchIntentForPackage(getPackageName());
        // A null launch intent means the package has no launcher activity or is not installed;
        // then nothing opens.
        if (launchIntentForPackage != null) {
            launchIntentForPackage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Any failure to start the app is swallowed, so the caller never sees an error.
            try {
                context.startActivity(launchIntentForPackage);
            } catch (Exception unused) {
            }
        }
    }
}
