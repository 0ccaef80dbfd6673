/*
 * Permission callback in the banner's save flow. When the storage request answers, it either shows
 * a failure tip through the banner callback's fragment or passes the banner callback to
 * saveOrReuse. Its only state is the banner callback it was built with, so it reaches the fragment
 * and the saved path through that object.
 */
package com.sollanor.fuport.business.decorate;

import com.sollanor.fuport.common.appstate.FuCore;
import com.sollanor.fuport.facade.R;
import com.lm.components.permission.callback.PermissionListener;
import com.lm.components.permission.callback.PermissionSet;

/**
 * Receives the storage permission result for the banner's save click.
 */
final class FragmentDecoratePictureBannerPermissionListener implements PermissionListener
{
    /**
     * The banner callback whose fragment shows the tip and which saveOrReuse receives when
     * permission is granted.
     */
    final FragmentDecoratePictureBannerCallback bannerCallback;

    FragmentDecoratePictureBannerPermissionListener(FragmentDecoratePictureBannerCallback fragmentdecoratepicture2)
    {
        bannerCallback = fragmentdecoratepicture2;
    }

    /**
     * If storage permission is not granted, show save error tip,
     * otherwise continue saving the picture.
     */
    @Override
    public final void onResult(PermissionSet permissionSet)
    {
        // Only WRITE_EXTERNAL_STORAGE is checked. Without it the red save error tip shows for 1500
        // ms and nothing is saved.
        if (!permissionSet.grantedPermissions.contains("android.permission.WRITE_EXTERNAL_STORAGE"))
        {
            bannerCallback.fragment.showSaveTip("\u4FDD\u5B58\u5931\u8D25", FuCore.mContext.getResources().getColor(R.color.red), 1500L, false);
            return;
        }
        // saveOrReuse either reuses the last saved file or starts a new save.
        FragmentDecoratePictureBannerCallback.saveOrReuse(bannerCallback);
    }
}
