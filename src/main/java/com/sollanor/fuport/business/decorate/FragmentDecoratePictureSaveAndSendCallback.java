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

    final FragmentDecoratePicture this$0;

    FragmentDecoratePictureSaveAndSendCallback(FragmentDecoratePicture fragmentdecoratepicture)
    {
        this$0 = fragmentdecoratepicture;
    }

    @Override
    public final void onSaved(String s)
    {
        if (this$0.getActivity() == null)
            return;
        this$0.enableButtons();
        if (this$0.editorListener == null)
            return;
        if (!TextUtils.isEmpty(s))
        {
            // On success the path is kept, the share page index takes the phone direction and the
            // listener gets the decorate item before the success toast shows.
            this$0.savedPicturePath = s;
            ShareVideoTypes.sharePageIndex = this$0.phoneDirection;
            FaceuPublisherData decorateParams = this$0.createDecorateItem(s);
            this$0.editorListener.showStickerWithMessage(decorateParams, StickerShareHelper.buildStickerMsg(this$0.mEffectId), IRecordDelegate.RecordDefaults.defaultHeadTypeB, null);
            Toast toast = ToastUtils.makeToast(this$0.getContext(), R.string.str_save_pic_success);
            // 17 is Gravity.CENTER.
            toast.setGravity(17, 0, 0);
            toast.show();
            return;
        } else
        {
            // On failure the previous saved path is cleared.
            this$0.savedPicturePath = null;
            Toast toast = ToastUtils.makeToast(this$0.getContext(), R.string.str_save_failed);
            toast.setGravity(17, 0, 0);
            toast.show();
            return;
        }
    }
}
