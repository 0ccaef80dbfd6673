/*
 * Runs the decorate picture auto save on subscribe. It loads the bitmap from the fragment's
 * decoratePicPath, writes a watermarked copy to getTempPath(false) and emits the returned path.
 * Any exception thrown in those steps is logged and reaches subscribers as an empty-string value
 * rather than as an error.
 */
package com.sollanor.fuport.business.decorate;

import android.graphics.Bitmap;

import com.lemon.faceu.sdk.utils.Logger;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;


/**
 * Reads the picture at decoratePicPath, watermarks it, saves it to the temp path and emits the
 * saved path.
 */
final class FragmentDecoratePictureAutoSaveSource
    implements ObservableOnSubscribe<String>
{

    final FragmentDecoratePicture fragment;

    FragmentDecoratePictureAutoSaveSource(FragmentDecoratePicture fragmentdecoratepicture)
    {
        fragment = fragmentdecoratepicture;
    }

    @Override
    public final void subscribe(ObservableEmitter<String> emitter)
        throws Exception
    {
        try
        {
            Bitmap bitmap = FragmentDecoratePicture.getBitmap(fragment.decoratePicPath);
            String s = fragment.getTempPath(false);
            s = fragment.applyWatermarkAndSave(bitmap, s, false);
            // Exactly one value is emitted per subscription, and onComplete is not called here.
            emitter.onNext(s);
            return;
        }
        catch (Exception exception)
        {
            Logger.i("FragmentDecorate.Picture", "auto save error:%s", new Object[] {
                exception.getMessage()
            });
            emitter.onNext("");
        }
    }
}
