package com.sollanor.fuport.business.decorate;

import io.reactivex.functions.Consumer;

/**
 * Hands the auto save result path to handleSaveResult. The path is empty when saving failed.
 */
final class FragmentDecoratePictureAutoSaveResultConsumer implements Consumer<String>
{
    final FragmentDecoratePicture this$0;

    FragmentDecoratePictureAutoSaveResultConsumer(FragmentDecoratePicture fragmentdecoratepicture)
    {
        this$0 = fragmentdecoratepicture;
    }

    @Override
    public final void accept(String s) throws Exception
    {
        this$0.handleSaveResult(s);
    }
}
