/*
 * RxJava consumer at the end of the capture chain. It shows the share dialog for the emitted
 * bitmap and then restores the fragment's buttons.
 */
package com.sollanor.fuport.business.decorate;

import android.graphics.Bitmap;

import io.reactivex.functions.Consumer;

import org.json.JSONObject;

final class FragmentDecoratePictureShareDialogConsumer implements Consumer<Bitmap>
{
    final FragmentDecoratePicture fragment;
    final JSONObject params;

    FragmentDecoratePictureShareDialogConsumer(FragmentDecoratePicture fragmentdecoratepicture, JSONObject jsonobject)
    {
        fragment = fragmentdecoratepicture;
        params = jsonobject;
    }

    /*
     * Get a Bitmap and show image sharing dialog with the bitmap.
     */
    @Override
    public final void accept(Bitmap bitmap) throws Exception
    {
        // With no activity, neither the dialog nor enableButtons runs.
        if (fragment.getActivity() != null)
        {
            fragment.showShareDialog(bitmap);
            // The buttons are re-enabled only after showShareDialog returns, in the same call.
            fragment.enableButtons();
        }
    }
}
