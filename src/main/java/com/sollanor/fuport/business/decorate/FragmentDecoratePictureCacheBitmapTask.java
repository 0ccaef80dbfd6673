/*
 * A Runnable whose run chains three steps on one fragment: capture the edited bitmap, save it
 * watermarked, and record the path.
 */
package com.sollanor.fuport.business.decorate;

import com.sollanor.fuport.contants.Constants;

/**
 * Captures the edited bitmap, watermarks it into the volatile cache dir and keeps the resulting
 * path in pendingBitmapPath.
 */
final class FragmentDecoratePictureCacheBitmapTask
    implements Runnable
{

    final FragmentDecoratePicture fragment;

    FragmentDecoratePictureCacheBitmapTask(FragmentDecoratePicture fragmentdecoratepicture)
    {
        fragment = fragmentdecoratepicture;
    }

    @Override
    public final void run()
    {
        // Whatever applyWatermarkAndSaveAt returns replaces any earlier pendingBitmapPath. No
        // result is checked here.
        fragment.pendingBitmapPath = fragment.applyWatermarkAndSaveAt(fragment.captureEditedBitmap(), Constants.VOLATILE_CACHE_DIR);
    }
}
