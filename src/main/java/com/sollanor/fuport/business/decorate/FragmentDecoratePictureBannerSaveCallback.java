package com.sollanor.fuport.business.decorate;

/**
 * Stores the saved path on the banner callback before passing it on, so a later save click can
 * reuse the file.
 */
final class FragmentDecoratePictureBannerSaveCallback
    implements FragmentDecoratePicture.SaveCallback
{

    final FragmentDecoratePictureBannerCallback val$this$1;

    FragmentDecoratePictureBannerSaveCallback(FragmentDecoratePictureBannerCallback fragmentdecoratepicture_20)
    {
        val$this$1 = fragmentdecoratepicture_20;
    }

    @Override
    public final void onSaved(String s)
    {
        val$this$1.savedPath = s;
        val$this$1.onSavedPath(s);
    }
}
