/*
 * Routes a share through an optional confirmation step. show, showShareDialog and showDialog ask
 * for the file wording, and showUrlShareDialog asks for the link wording. All four end in the
 * private show, which either calls onShare at once or builds a ShareConfirmDialog whose buttons
 * and cancel report to the callback.
 */
package com.lm.share;

import android.app.Activity;
import android.content.DialogInterface;

import com.lm.components.share.pojo.ShareStrategy;
import com.lm.share.pojo.ShareAppType;
import com.lm.share.view.ShareConfirmDialog;

/**
 * Confirms a share before it leaves the app. A target reached through its SDK shares at once; a
 * target the user must open and share from (system or token strategy) first gets a dialog that
 * says where the picture or link waits.
 */
public final class ShareDialogHelper {

    private ShareDialogHelper() {
    }

    public static void show(Activity activity, ShareAppType appType, ShareDialogCallback callback) {
        show(activity, appType, callback, false);
    }

    public static void showShareDialog(Activity activity, ShareAppType appType, ShareDialogCallback callback) {
        show(activity, appType, callback, false);
    }

    public static void showDialog(Activity activity, ShareAppType appType, ShareDialogCallback callback) {
        show(activity, appType, callback, false);
    }

    public static void showUrlShareDialog(Activity activity, ShareAppType appType, ShareDialogCallback callback) {
        show(activity, appType, callback, true);
    }

    private static void show(Activity activity, final ShareAppType appType, final ShareDialogCallback callback,
                             boolean isLink) {
        // With the SDK strategy the activity is never touched: no dialog and no string lookup
        // happen, and onShare runs before show returns.
        if (appType.getShareStrategy() == ShareStrategy.SDK) {
            callback.onShare(appType);
            return;
        }
        // The target's title fills every text of the dialog, so the title, the body and the
        // confirm button all name the same app.
        String appName = activity.getString(appType.getTitleResId());
        ShareConfirmDialog dialog = new ShareConfirmDialog(activity);
        dialog.setTitleText(activity.getString(R.string.share_confirm_title, appName));
        // isLink chooses only the body text: share_confirm_link for a web address,
        // share_confirm_file for a picture or video.
        dialog.setContentText(activity.getString(isLink ? R.string.share_confirm_link : R.string.share_confirm_file,
                appName));
        dialog.setConfirmText(activity.getString(R.string.share_confirm_open, appName));
        dialog.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // The dialog is dismissed before onShare runs.
                dialogInterface.dismiss();
                callback.onShare(appType);
            }
        };
        dialog.negativeListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // A plain dismiss does not run an Android Dialog's cancel listener, so this button
                // reports onCancel only once.
                dialogInterface.dismiss();
                callback.onCancel();
            }
        };
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // Back or a tap outside cancels the dialog. This listener reports those cases,
                // which neither button covers.
                callback.onCancel();
            }
        });
        dialog.show();
    }

    public interface ShareDialogCallback {
        void onShare(ShareAppType appType);

        void onCancel();
    }

    /**
     * Adds nothing to ShareDialogCallback; it is only another name that callers can implement.
     */
    public interface Callback extends ShareDialogCallback {
    }
}
