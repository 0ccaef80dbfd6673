package com.sollanor.fuport.business.decorate;

import android.graphics.Bitmap;

import io.reactivex.functions.Consumer;

import org.json.JSONObject;

final class FragmentDecoratePictureShareDialogConsumer implements Consumer<Bitmap>
{
    final FragmentDecoratePicture this$0;
    final JSONObject val$params;

    FragmentDecoratePictureShareDialogConsumer(FragmentDecoratePicture fragmentdecoratepicture, JSONObject jsonobject)
    {
        this$0 = fragmentdecoratepicture;
        val$params = jsonobject;
    }

    /*
     * Get a Bitmap and show image sharing dialog with the bitmap.
     */
    @Override
    public final void accept(Bitmap bitmap) throws Exception
    {
        // With no activity, neither the dialog nor enableButtons runs.
        if (this$0.getActivity() != null)
        {
            this$0.showShareDialog(bitmap);
            this$0.enableButtons();
        }
    }
}
