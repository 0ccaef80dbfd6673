/*
 * ImageLoader callback that puts a loaded watermark image into the fragment's waterMarkView.
 */
package com.sollanor.fuport.business.decorate;

import android.graphics.Bitmap;

import com.lm.components.imagecache.ImageLoader;

import org.jetbrains.annotations.NotNull;

/**
 * Loads the watermark image. A recycled bitmap is ignored, and otherwise an immutable ARGB_8888
 * copy is shown, so the view does not hold the loader's bitmap.
 */
final class FragmentDecoratePictureWatermarkLoadCallback
    implements ImageLoader.LoadCallback
{

    final FragmentDecoratePicture fragment;

    FragmentDecoratePictureWatermarkLoadCallback(FragmentDecoratePicture fragmentdecoratepicture)
    {
        fragment = fragmentdecoratepicture;
    }

    @Override
    public final void onBitmapLoaded(@NotNull String s, @NotNull Bitmap bitmap)
    {
        // A recycled bitmap can't be copied, since Bitmap.copy throws for it. It is dropped, and
        // the view keeps its current image.
        if (bitmap.isRecycled())
        {
            return;
        } else
        {
            fragment.waterMarkView.setImageBitmap(bitmap.copy(android.graphics.Bitmap.Config.ARGB_8888, false));
            return;
        }
    }

    /**
     * On failure the view keeps whatever image it already had.
     */
    @Override
    public final void onLoadFailed()
    {
    }
}
