/*
 * SaveCallback for the save-and-send action. When a save finishes, it restores the fragment's
 * buttons. If an editor listener is present, it either hands the saved picture to that listener
 * with a sticker message and shows a success toast, or it clears the stored path and shows a
 * failure toast. The checks run in a fixed order: a fragment with no activity gets nothing, and a
 * missing listener still gets its buttons back.
 */
package com.sollanor.fuport.business.decorate;

import android.text.TextUtils;
import android.widget.Toast;

import com.android.maya_faceu_android.record.record.IRecordDelegate;
import com.sollanor.fuport.core.deeplink.StickerShareHelper;
import com.sollanor.fuport.decorate.data.FaceuPublisherData;
import com.sollanor.fuport.facade.R;
import com.lm.components.utils.ToastUtils;
import com.lm.share.ShareVideoTypes;

/**
 * Buttons are re-enabled whenever the fragment is attached. When editorListener is null, no path
 * or toast is set.
 */
final class FragmentDecoratePictureSaveAndSendCallback
    implements FragmentDecoratePicture.SaveCallback
{

    final FragmentDecoratePicture fragment;

    FragmentDecoratePictureSaveAndSendCallback(FragmentDecoratePicture fragmentdecoratepicture)
    {
        fragment = fragmentdecoratepicture;
    }

    @Override
    public final void onSaved(String s)
    {
        // With no activity, the buttons, the stored path and the toasts are all left untouched.
        if (fragment.getActivity() == null)
            return;
        fragment.enableButtons();
        if (fragment.editorListener == null)
            return;
        // A null path and an empty path both take the failure branch.
        if (!TextUtils.isEmpty(s))
        {
            // On success the path is kept, the share page index takes the phone direction and the
            // listener gets the decorate item before the success toast shows.
            fragment.savedPicturePath = s;
            ShareVideoTypes.sharePageIndex = fragment.phoneDirection;
            FaceuPublisherData decorateParams = fragment.createDecorateItem(s);
            // The sticker message is built from the fragment's mEffectId, and null is passed as
            // the last argument.
            fragment.editorListener.showStickerWithMessage(decorateParams, StickerShareHelper.buildStickerMsg(fragment.mEffectId), IRecordDelegate.RecordDefaults.defaultHeadTypeB, null);
            Toast toast = ToastUtils.makeToast(fragment.getContext(), R.string.str_save_pic_success);
            // 17 is Gravity.CENTER.
            toast.setGravity(17, 0, 0);
            toast.show();
            return;
        } else
        {
            // On failure the previous saved path is cleared.
            fragment.savedPicturePath = null;
            Toast toast = ToastUtils.makeToast(fragment.getContext(), R.string.str_save_failed);
            toast.setGravity(17, 0, 0);
            toast.show();
            return;
        }
    }
}
