package com.sollanor.fuport.business.decorate;

import com.lemon.faceu.sdk.utils.Logger2;

import io.reactivex.functions.Consumer;

/**
 * Error path of the bitmap capture. It re-enables the buttons so they do not stay disabled.
 */
final class FragmentDecoratePictureCaptureErrorConsumer
    implements Consumer<Throwable>
{

    final FragmentDecoratePicture this$0;

    FragmentDecoratePictureCaptureErrorConsumer(FragmentDecoratePicture fragmentdecoratepicture)
    {
        this$0 = fragmentdecoratepicture;
    }

    @Override
    public final void accept(Throwable throwable)
        throws Exception
    {
        this$0.enableButtons();
        Logger2.e("FragmentDecorate.Picture", "bitmap is null");
    }
}
