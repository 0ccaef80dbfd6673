/*
 * ObservableOnSubscribe that turns the fragment's synchronous capture into a one-shot RxJava
 * source. Each subscription gets either one onNext or one onError, and never onComplete.
 */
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

    final FragmentDecoratePicture fragment;

    FragmentDecoratePictureCaptureSource(FragmentDecoratePicture fragmentdecoratepicture)
    {
        fragment = fragmentdecoratepicture;
    }

    @Override
    public final void subscribe(ObservableEmitter<Bitmap> emitter)
    {
        // captureEditedBitmap is called twice, once for the check and once for the emitted value.
        if (fragment.captureEditedBitmap() != null)
        {
            emitter.onNext(fragment.captureEditedBitmap());
            return;
        } else
        {
            // The error has no message or cause, so subscribers can only tell that capture
            // returned null.
            emitter.onError(new Throwable());
            return;
        }
    }
}
