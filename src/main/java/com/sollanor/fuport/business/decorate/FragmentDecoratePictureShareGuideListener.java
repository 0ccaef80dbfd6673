/*
 * Share-guide listener bound to one fragment and one bitmap. Both onGuideAction (for a logged-in
 * user) and onGuideShow close the fragment's share guide dialog through runOnUiThread and then
 * publish the bitmap through the fragment's static publishBitmap. publishBitmap is called after
 * the dismissal is handed to runOnUiThread, not inside the posted Runnable. onGuideDismiss does
 * nothing.
 */
package com.sollanor.fuport.business.decorate;

import android.graphics.Bitmap;

import com.sollanor.fuport.business.effect.shareguide.ShareGuideListener;
import com.sollanor.fuport.business.effect.shareguide.ShareGuideReportState;
import com.sollanor.fuport.common.appstate.FuCore;
import com.sollanor.fuport.common.appstate.UserInfo;

/**
 * Share guide listener that holds the bitmap to share once the guide is acted on or shown.
 */
final class FragmentDecoratePictureShareGuideListener
    implements ShareGuideListener
{

    final FragmentDecoratePicture fragment;
    /**
     * The bitmap to publish. It is fixed at construction, so one listener publishes only this
     * bitmap.
     */
    final Bitmap bitmap;

    FragmentDecoratePictureShareGuideListener(FragmentDecoratePicture fragmentdecoratepicture, Bitmap bitmap1)
    {
        fragment = fragmentdecoratepicture;
        bitmap = bitmap1;
    }

    @Override
    public final void onGuideAction()
    {
        // Logged-in users close the guide dialog on the UI thread and go on to share the bitmap.
        // Others are sent to tourist login and nothing is shared.
        if (UserInfo.isLogin())
        {
            FragmentDecoratePicture.runOnUiThread(new Runnable() {

                @Override
                public final void run()
                {
                    // Checking isShowing skips a dialog that is already closed. A field that still
                    // points to a hidden dialog is left set.
                    if (fragment.shareGuideDialog != null && fragment.shareGuideDialog.isShowing())
                    {
                        fragment.shareGuideDialog.dismiss();
                        fragment.shareGuideDialog = null;
                    }
                }

            });
            FragmentDecoratePicture.publishBitmap(fragment, bitmap);
            return;
        } else
        {
            // This branch publishes nothing. After login, sharing needs another onGuideAction call
            // on this listener.
            ShareGuideReportState.ShareGuideReporter.ensureTouristLogin(FuCore.mContext);
            return;
        }
    }

    /**
     * Closing the guide without acting neither shares nor clears shareGuideDialog.
     */
    @Override
    public final void onGuideDismiss()
    {
    }

    @Override
    public final void onGuideShow()
    {
        // Showing the guide also closes any open guide dialog and shares at once, without a login
        // check.
        FragmentDecoratePicture.runOnUiThread(new Runnable() {

            @Override
            public final void run()
            {
                // The field is cleared after dismiss so the dialog is not dismissed twice.
                if (fragment.shareGuideDialog != null && fragment.shareGuideDialog.isShowing())
                {
                    fragment.shareGuideDialog.dismiss();
                    fragment.shareGuideDialog = null;
                }
            }

        });
        FragmentDecoratePicture.publishBitmap(fragment, bitmap);
    }
}
