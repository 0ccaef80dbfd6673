/*
 * SaveCallback that writes the saved path onto the shared banner callback and then forwards the
 * same path to onSavedPath.
 */
package com.sollanor.fuport.business.decorate;

/**
 * Stores the saved path on the banner callback before passing it on, so a later save click can
 * reuse the file.
 */
final class FragmentDecoratePictureBannerSaveCallback
    implements FragmentDecoratePicture.SaveCallback
{

    final FragmentDecoratePictureBannerCallback bannerCallback;

    FragmentDecoratePictureBannerSaveCallback(FragmentDecoratePictureBannerCallback fragmentdecoratepicture_20)
    {
        bannerCallback = fragmentdecoratepicture_20;
    }

    @Override
    public final void onSaved(String s)
    {
        // The path is stored before onSavedPath runs, so that call and any later save click both
        // see it. Null or empty values are stored as they arrive.
        bannerCallback.savedPath = s;
        bannerCallback.onSavedPath(s);
    }
}
