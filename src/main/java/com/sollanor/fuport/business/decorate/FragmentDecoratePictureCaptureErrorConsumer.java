/*
 * RxJava error consumer for the fragment's bitmap capture. It restores the fragment's buttons and
 * logs under the tag FragmentDecorate.Picture.
 */
package com.sollanor.fuport.business.decorate;

import com.lemon.faceu.sdk.utils.Logger;

import io.reactivex.functions.Consumer;

/**
 * Error path of the bitmap capture. It re-enables the buttons so they do not stay disabled.
 */
final class FragmentDecoratePictureCaptureErrorConsumer
    implements Consumer<Throwable>
{

    final FragmentDecoratePicture fragment;

    FragmentDecoratePictureCaptureErrorConsumer(FragmentDecoratePicture fragmentdecoratepicture)
    {
        fragment = fragmentdecoratepicture;
    }

    @Override
    public final void accept(Throwable throwable)
        throws Exception
    {
        fragment.enableButtons();
        // The same message is logged for every throwable, and the throwable's own details are not
        // written.
        Logger.e("FragmentDecorate.Picture", "bitmap is null");
    }
}
