/*
 * Shows a long toast with the cloud-key tag and the status message for every status whose code is
 * not 0. The toast is always shown on the main thread. It runs directly when the caller is already
 * on that thread; otherwise it is posted through a Handler bound to the main looper. Success
 * statuses return before any work is done.
 */
package com.bytedance.ug.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

final class ToastErrorHandler implements ErrorHandler {

    final Context mContext;
    final String tag;
    /**
     * This handler is bound to the main looper at construction, so its posts run on the UI thread
     * no matter which thread built this object.
     */
    private final Handler mHandler;

    ToastErrorHandler(Context context, String cloudKey) {
        this.mContext = context;
        tag = "[UGCloud " + cloudKey + "]";
        mHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public final void handleError(final CloudStatus status) {
        boolean shouldTip = status.code != 0;
        if (!shouldTip) {
            return;
        }
        // popup
        final Runnable toast = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mContext, tag + " " + status.message, Toast.LENGTH_LONG).show();
            }
        };
        // Comparing loopers tells whether the caller is on the main thread, where the toast can be
        // shown at once without waiting for a post.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            toast.run();
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    toast.run();
                }
            });
        }
    }
}
