package com.sollanor.fuport.business.decorate;

import com.sollanor.fuport.contants.Constants;

/**
 * Captures the edited bitmap, watermarks it into the volatile cache dir and keeps the resulting
 * path in pendingBitmapPath.
 */
final class FragmentDecoratePictureCacheBitmapTask
    implements Runnable
{

    final FragmentDecoratePicture val$fragment;

    FragmentDecoratePictureCacheBitmapTask(FragmentDecoratePicture fragmentdecoratepicture)
    {
        val$fragment = fragmentdecoratepicture;
    }

    @Override
    public final void run()
    {
        val$fragment.pendingBitmapPath = val$fragment.applyWatermarkAndSaveAt(val$fragment.captureEditedBitmap(), Constants.VOLATILE_CACHE_DIR);
    }
}
