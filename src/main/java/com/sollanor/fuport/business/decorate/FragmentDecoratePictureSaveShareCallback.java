package com.sollanor.fuport.business.decorate;

/**
 * Shares only when handleSaveResult accepts the path. The edited bitmap is captured again rather
 * than loaded from the saved file.
 */
final class FragmentDecoratePictureSaveShareCallback
    implements FragmentDecoratePicture.SaveCallback
{

    final FragmentDecoratePicture this$0;

    FragmentDecoratePictureSaveShareCallback(FragmentDecoratePicture fragmentdecoratepicture)
    {
        this$0 = fragmentdecoratepicture;
    }

    @Override
    public final void onSaved(String s)
    {
        if (!this$0.handleSaveResult(s))
            return;
        FragmentDecoratePicture.editBitmap(this$0, this$0.captureEditedBitmap());
    }
}
