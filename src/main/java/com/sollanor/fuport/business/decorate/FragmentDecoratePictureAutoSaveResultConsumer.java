/*
 * Forwards each emitted auto save path to the fragment's handleSaveResult unchanged, including the
 * empty string that FragmentDecoratePictureAutoSaveSource emits when saving fails.
 */
package com.sollanor.fuport.business.decorate;

import io.reactivex.functions.Consumer;

/**
 * Hands the auto save result path to handleSaveResult. The path is empty when saving failed.
 */
final class FragmentDecoratePictureAutoSaveResultConsumer implements Consumer<String>
{
    final FragmentDecoratePicture fragment;

    FragmentDecoratePictureAutoSaveResultConsumer(FragmentDecoratePicture fragmentdecoratepicture)
    {
        fragment = fragmentdecoratepicture;
    }

    @Override
    public final void accept(String s) throws Exception
    {
        fragment.handleSaveResult(s);
    }
}
