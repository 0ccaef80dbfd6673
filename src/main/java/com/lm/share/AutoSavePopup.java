/*
 * Shows two share-related dialogs and records analytics for each. showAutoSavePopup builds a
 * ConfirmDialog whose buttons call the optional AutoSaveListener, dismiss the dialog and report
 * which button was pressed. showShareGuide puts a ShareGuideDialog on screen through the
 * activity's fragment manager and reports when it is cancelled. All events go through
 * StatsReporter under fixed names.
 */
package com.lm.share;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.sollanor.fuport.datareport.manager.StatsReporter;
import com.sollanor.fuport.uimodule.view.ConfirmDialog;
import com.lm.share.view.ShareDialogCallback;
import com.lm.share.view.ShareGuideDialog;

import java.util.HashMap;
import java.util.Map;

public final class AutoSavePopup {
    /**
     * listener may be null.
     */
    public static void showAutoSavePopup(Activity activity, String title, String content, String confirmText, final AutoSaveListener listener) {
        ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int i) {
                // The listener is optional; with a null listener the dialog still dismisses and
                // the click is still reported.
                if (listener != null) {
                    listener.onConfirm();
                }
                dialogInterface.dismiss();
                // The confirm button reports click=open and the negative button reports
                // click=cancel, so both land under the same event name.
                reportPopupClick("open");
            }
        };
        dialog.negativeListener = new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int i) {
                if (listener != null) {
                    listener.onCancel();
                }
                dialogInterface.dismiss();
                reportPopupClick("cancel");
            }
        };
        dialog.setConfirmText(confirmText);
        dialog.setTitleText(title);
        dialog.setContentText(content);
        dialog.show();
        // Sent with no parameters right after show(), so each call logs one show event whatever
        // the user then picks.
        StatsReporter.reportEvent("show_share_auto_save_popup", (Map) null);
    }

    /**
     * Package-private helper used by both buttons; wraps the choice in a one-entry map under the
     * key click.
     */
    static void reportPopupClick(String click) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("click", click);
        StatsReporter.reportEvent("click_share_auto_save_popup", hashMap);
    }

    public static void showShareGuide(final FragmentActivity fragmentActivity, final AutoSaveListener listener) {
        // A null activity makes the whole call a no-op: no dialog, no listener call and no event.
        if (fragmentActivity != null) {
            FragmentManager supportFragmentManager = fragmentActivity.getSupportFragmentManager();
            ShareGuideDialog guideDialog = new ShareGuideDialog();
            // Only the cancel path is wired here, so the guide never calls onConfirm and reports
            // only the dialog_cancel scene.
            guideDialog.listener = new ShareDialogCallback() {
                public final void onCancelClick() {
                    if (listener != null) {
                        listener.onCancel();
                    }
                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("scene", "dialog_cancel");
                    StatsReporter.reportEvent("camera_share_guide_no_screenshot", hashMap);
                }
            };
            // Any exception from show is caught and dropped, so the caller gets no signal that the
            // guide did not appear.
            try {
                guideDialog.show(supportFragmentManager, "shareGuide");
            } catch (Exception e) {
            }
        }
    }

    /**
     * Shared by both dialogs; only the auto-save popup can trigger onConfirm.
     */
    public interface AutoSaveListener {
        void onCancel();

        void onConfirm();
    }
}
