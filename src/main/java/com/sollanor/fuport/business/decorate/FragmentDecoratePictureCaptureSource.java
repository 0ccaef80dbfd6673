package com.sollanor.fuport.business.decorate;

import android.graphics.Bitmap;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;


/**
 * Emits the edited bitmap, or an error when capture returns null.
 */
final class FragmentDecoratePictureCaptureSource
    implements ObservableOnSubscribe<Bitmap>
{

    final FragmentDecoratePicture this$0;

    FragmentDecoratePictureCaptureSource(FragmentDecoratePicture fragmentdecoratepicture)
    {
        this$0 = fragmentdecoratepicture;
    }

    @Override
    public final void subscribe(ObservableEmitter<Bitmap> emitter)
    {
        // captureEditedBitmap is called twice, once for the check and once for the emitted value.
        if (this$0.captureEditedBitmap() != null)
        {
            emitter.onNext(this$0.captureEditedBitmap());
            return;
        } else
        {
            emitter.onError(new Throwable());
            return;
        }
    }
}
