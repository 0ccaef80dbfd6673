package com.lm.share;

import androidx.fragment.app.Fragment;

import com.lm.share.view.ShareDialogFragment2;

/**
 * 1001 shares with isSilent set to true and 1002 with it false. Other values are ignored, and a
 * null shareStatus leaves the flag as it is.
 */
public final class ShareLauncher$1 implements ShareDialogFragment2.OnShareSelectListener {

    @Override
    public final void onShareTypeSelected(int myImageSize) {
        if (myImageSize == 1001) {
            if (shareParams.shareStatus != null) {
                shareParams.shareStatus.isSilent = true;
            }
            ShareLauncher.shareFromFragment(fragment, shareParams);
        } else if (myImageSize == 1002) {
            if (shareParams.shareStatus != null) {
                shareParams.shareStatus.isSilent = false;
            }
            ShareLauncher.shareFromFragment(fragment, shareParams);

        }
    }

    final String extra;
    final ShareParams shareParams;
    final Fragment fragment;

    public ShareLauncher$1(ShareParams myPath, Fragment myContext, String myImageSize) {
        this.shareParams = myPath;
        this.fragment = myContext;
        this.extra = myImageSize;
    }
}
