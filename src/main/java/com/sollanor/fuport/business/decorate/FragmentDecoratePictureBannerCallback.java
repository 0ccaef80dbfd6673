/*
 * Drives the operation banner on the decorate picture screen. It shows or hides the banner, counts
 * how often each project's banner is shown in the camera prefs, records closed banners and handles
 * the banner's save button. onSaveClick asks for storage permission and hands this callback to
 * FragmentDecoratePictureBannerPermissionListener. saveOrReuse either replays savedPath through
 * onSavedPath or starts savePictureAsync with FragmentDecoratePictureBannerSaveCallback.
 * onSavedPath re-enables the buttons, then passes a good path to the banner or shows a failure
 * tip.
 */
package com.sollanor.fuport.business.decorate;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.sollanor.fuport.business.operation.view.OperationBannerView;
import com.sollanor.fuport.common.appstate.FuCore;
import com.sollanor.fuport.common.storage.SettingsStore;
import com.sollanor.fuport.datareport.manager.StatsReporter;
import com.sollanor.fuport.effect.camerareport.FaceuPublishReportService;
import com.sollanor.fuport.facade.R;
import com.lm.components.permission.PermissionChecker;
import com.lm.components.permission.PermissionRequest;
import com.lm.components.utils.FileUtils;

import org.json.JSONObject;

/**
 * Banner callbacks for the decorate picture screen. savedPath keeps the last saved file for reuse
 * by the banner save button.
 */
final class FragmentDecoratePictureBannerCallback
    implements OperationBannerView.BannerCallback
{

    final FragmentDecoratePicture fragment;
    /**
     * Package-private and only cleared in this class. saveOrReuse reuses it only when it is
     * non-empty and the file still exists.
     */
    String savedPath;

    FragmentDecoratePictureBannerCallback(FragmentDecoratePicture fragmentdecoratepicture)
    {
        fragment = fragmentdecoratepicture;
    }

    /**
     * Shows {@link FragmentDecoratePicture#operationBanner} and records today's
     * show count and the show time.
     */
    @Override
    public final void onBannerShown()
    {
        // A callback that arrives with no banner view or no activity is ignored, so nothing is
        // shown or counted.
        if (fragment.operationBanner == null || fragment.getActivity() == null)
            return;
        fragment.updateBannerMargin();
        // 0 is View.VISIBLE.
        fragment.operationBanner.setVisibility(0);
        // The show count and date are kept per project by appending currentBannerProjectName to
        // the pref key. The count is read and then stored plus one.
        int i = SettingsStore.CameraPrefs.INSTANCE.getInt((new StringBuilder("sys_op_banner_daily_show_time")).append(fragment.currentBannerProjectName).toString(), 0);
        SettingsStore.CameraPrefs.INSTANCE.setInt((new StringBuilder("sys_op_banner_daily_show_time")).append(fragment.currentBannerProjectName).toString(), i + 1);
        // Stores the show time as epoch milliseconds and overwrites it on every show, so it always
        // holds the latest display.
        SettingsStore.CameraPrefs.INSTANCE.setLong((new StringBuilder("sys_op_banner_show_date")).append(fragment.currentBannerProjectName).toString(), System.currentTimeMillis());
    }

    /**
     * Do nothing if operation banner is not ready.<br/>
     * otherwise, set the visibility of operationBanner to GONE.
     */
    @Override
    public final void onBannerLoadFailed()
    {
        if (fragment.operationBanner == null || fragment.getActivity() == null)
            return;
        // 8 is View.GONE.
        fragment.operationBanner.setVisibility(8);
    }

    @Override
    public final void onCloseClick()
    {
        // closedBannerIds is a static field on BaseDecorateFragment, so the closed project name is
        // kept beyond this fragment instance.
        BaseDecorateFragment.closedBannerIds.add(fragment.currentBannerProjectName);
    }

    @Override
    public final int getPosition()
    {
        // The banner position is the phone orientation in degrees.
        return fragment.phoneOrigDegrees;
    }

    @Override
    public final void onSaveClick()
    {
        FragmentActivity fragmentactivity = fragment.getActivity();
        if (fragmentactivity == null)
        {
            return;
        } else
        {
            // Saving waits for the permission result. A detached fragment requests nothing.
            PermissionRequest request = PermissionRequest.ofSingle("normal",
                "android.permission.WRITE_EXTERNAL_STORAGE");
            request.activity = fragmentactivity;
            PermissionChecker.request(request, new FragmentDecoratePictureBannerPermissionListener(this));
            return;
        }
    }

    /**
     * Updates {@link FragmentDecoratePicture#saveButton}, enables the buttons and hands the
     * saved path to {@link FragmentDecoratePicture#operationBanner}, or shows the save error
     * tip when the path is empty.
     * @param path the save path of the image
     */
    final void onSavedPath(String path)
    {
        // A result that arrives after the fragment loses its activity is dropped, so buttons
        // disabled by saveOrReuse stay disabled.
        if (fragment.getActivity() == null)
            return;
        boolean flag;
        // A null or empty path counts as a failed save.
        if (!TextUtils.isEmpty(path))
            flag = true;
        else
            flag = false;
        if (fragment.saveButton != null)
            fragment.saveButton.onSaveResult(flag, false);
        // Runs on both success and failure and undoes the disableButtons call made in saveOrReuse.
        fragment.enableButtons();
        // On success only the banner gets the path. On failure only the tip is shown and the
        // banner is left untouched.
        if (flag)
        {
            if (fragment.operationBanner != null)
                fragment.operationBanner.handleAction(path, 0);
            return;
        } else
        {
            // Takes the red colour from the application-wide FuCore.mContext, not from the
            // fragment's activity.
            fragment.showSaveTip("\u4FDD\u5B58\u5931\u8D25", FuCore.mContext.getResources().getColor(R.color.red), 1500L, false);
            return;
        }
    }

    /**
     * Reuses the already saved picture if it still exists, otherwise reports the save event
     * and saves the picture again.
     */
    static void saveOrReuse(FragmentDecoratePictureBannerCallback listener)
    {
        // Reuse needs all three: the save button marked saved, a non-empty savedPath and the file
        // still on disk.
        if (listener.fragment.saveButton.isSaveSucceeded() && !TextUtils.isEmpty(listener.savedPath) && FileUtils.isFileExists(listener.savedPath))
        {
            // The reused path goes through onSavedPath, so the buttons and banner update as after
            // a fresh save, but no save event is reported.
            listener.onSavedPath(listener.savedPath);
            return;
        }
        // Buttons stay disabled until onSavedPath re-enables them. savedPath is cleared so a
        // failed save cannot be reused.
        listener.fragment.disableButtons();
        listener.savedPath = null;
        // The event is reported before the save starts, so it is sent even if saving fails.
        JSONObject jsonobject = listener.fragment.buildReportParams(1);
        FaceuPublishReportService.CameraReportManager.getInstance().fillEnterFrom(jsonobject);
        listener.fragment.putSaveEnterFrom(jsonobject);
        listener.fragment.putTextParams(jsonobject);
        StatsReporter.reportEventJson("picture_save_picture", jsonobject);
        // Saves to getTempPath(false), the same path the auto save source writes to, with 3 as the
        // last argument. The result comes back through a FragmentDecoratePictureBannerSaveCallback
        // that wraps this listener.
        listener.fragment.savePictureAsync(new FragmentDecoratePictureBannerSaveCallback(listener), listener.fragment.getTempPath(false), 3);
    }
}
