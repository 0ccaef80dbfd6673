/*
 * SaveCallback that passes a freshly captured edited bitmap to the fragment's static editBitmap,
 * once handleSaveResult approves the saved path.
 */
package com.sollanor.fuport.business.decorate;

/**
 * Shares only when handleSaveResult accepts the path. The edited bitmap is captured again rather
 * than loaded from the saved file.
 */
final class FragmentDecoratePictureSaveShareCallback
    implements FragmentDecoratePicture.SaveCallback
{

    final FragmentDecoratePicture fragment;

    FragmentDecoratePictureSaveShareCallback(FragmentDecoratePicture fragmentdecoratepicture)
    {
        fragment = fragmentdecoratepicture;
    }

    @Override
    public final void onSaved(String s)
    {
        // A false result ends the flow here, so neither capture nor editBitmap runs.
        if (!fragment.handleSaveResult(s))
            return;
        FragmentDecoratePicture.editBitmap(fragment, fragment.captureEditedBitmap());
    }
}
